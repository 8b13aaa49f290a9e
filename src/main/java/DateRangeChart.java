import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateRangeChart extends Canvas implements Runnable, MouseListener, MouseMotionListener
{
  public Font labelFont = new Font(decodeText(""), Font.BOLD, 15);
  public boolean enabled = true;
  public boolean snapMode = false;
  public int mode = 7;
  public long rangeStart = -1;
  public long rangeEnd = -1;
  public long highlightStart = -1;
  public long highlightEnd = -1;
  public void refresh()
  {
    render();
  }

  public int pressX = -1;
  private boolean dragging = false;
  private int pressedZone = -1;
  private int lastYear = 0;
  
  public String dayMask;
  public int pendingValue = -1;
  public boolean loaded = false;
  public long endSeconds = 0;
  public long startSeconds = 0;
  public int dayCount = -1;
  public int[] dayIndexes = null;

// Zone types
public int zoneAt(MouseEvent e)
{  Point p = e.getPoint();
   if (navBack != null && navBack.contains(p)) return 0;
   else
   if (navForward != null && navForward.contains(p)) return 1;
   else
   if (handleStart != null && handleStart.contains(p)) return 2;
   else
   if (handleEnd != null && handleEnd.contains(p)) return 3;
   else
   if (rangeBar != null && rangeBar.contains(p)) return 4;
   else
     return -1;
}

public void mouseClicked(MouseEvent e)
{
}

int pressZone = -1;
int releaseZone = -1;

// Mouse press and release
public void mousePressed(MouseEvent e)
{  pressZone = zoneAt(e);
   pressX = e.getPoint().x;
}

public void mouseDragged(MouseEvent e)
{  
   // Considered dragging?
   if (Math.abs(pressX - e.getPoint().x) > 4)
   {  dragging = true;
      mode = 7;
   }

   if (dragging == true)
   {  pressedZone = zoneAt(e);

      if (snapMode == false)
        selectRange(pressX, e.getPoint().x);
      else
        selectRange(e.getPoint().x, e.getPoint().x);
   }
}

synchronized public void render()
{  int state = counter;
   if (buffer == null)
   return;

   Graphics g = getBufferGraphics();
   Rectangle r = getBounds();
   clearArea(g, r);

   Color prior = g.getColor();

   // Render
   g.setColor(Color.lightGray);
   g.draw3DRect(1, 1, r.width-2, r.height-2, true);
   g.draw3DRect(1, 1, r.width-3, r.height-3, true);

   navBack = null;
   navForward = null;
   handleStart = null;
   handleEnd = null;
   rangeBar = null;

   Font f = g.getFont();
   g.setFont(labelFont);
   String t = decodeText("");
   int w = g.getFontMetrics().stringWidth(t);
   int x = (r.width-w) / 2;
   int h = g.getFontMetrics().getHeight();
   g.setColor(Color.blue);
   g.drawString(t, x, h+2);
   g.setFont(f);

   // Image containing arrow icons
   if (arrowsImage != null)
   {  navBack = new Rectangle(22+1, 22+1, 11, 12);
      navForward = new Rectangle(38+1, 22+1, 11, 12);
      g.drawImage(arrowsImage, 22, 22, 22+32, 38, 0*32, 0*16, 1*32, 1*16, background, dates);
   }

if (tipImage != null)
{  if (enabled == true)
   {  g.drawImage(tipImage, 586, 34, 586+110, 74, 0, 0, 110, 40, background, dates);
      if (state != 0)
        g.drawImage(tipImage, 586, 44, 586+110, 64, 0, 0, 110, 20, background, dates);
   }
   else
    g.drawImage(tipImage, 586, 44, 586+110, 64, 0, 0, 110, 20, background, dates);
}

// Show chart
GregorianCalendar startTime = new GregorianCalendar();

if (startSeconds != 0)
 startTime.setTime(new Date(startSeconds*1000));
if (startSeconds == 0 || state != 0)
{  startTime.add(Calendar.DATE, +1);
   endSeconds = startTime.getTime().getTime()/1000;
   startSeconds = endSeconds - 2678400;             // 31 * 86400
   startTime.setTime(new Date(startSeconds*1000));
}

dayCount = (int) Math.min(93, (endSeconds - startSeconds) / (86400));
dayCount = Math.max(1, dayCount);
int dayWidth = dayCount != 0 ? 560 / dayCount : 16;
int dayHeight = 30;
g.setColor(Color.white);
g.fillRect(22, 22+15, dayCount*dayWidth, 34);
g.setColor(Color.black);
g.drawRect(22, 22+15, dayCount*dayWidth, 34-4);
g.drawRect(22, 22+15+30, dayCount*dayWidth, 4);
g.setColor(Color.gray);

rangeBar = new Rectangle(22, 22+15, dayCount*dayWidth, 34-4);

int y = 22+15+30;
int x1 = 22+dayWidth;
// A set counter draws the first tick without checking the count
for (int a=0; (state != 0 && a == 0) || a < dayCount-1; a++, x1 += dayWidth)
g.drawLine(x1, y, x1, y+3);

// Start and end pieces
if (arrowsImage != null)
{  if (dayCount > 1)
   {  handleStart = new Rectangle(22+dayCount*dayWidth-32+1, 22-1, 14, 14);
g.drawImage(arrowsImage, 22+dayCount*dayWidth-32, 22-2, 22+dayCount*dayWidth-16, 36, 2*16, 0*16, 3*16, 1*16, background, dates);
   }
   if (dayCount < 60)
   {  handleEnd = new Rectangle(22+dayCount*dayWidth-16+1, 22-1, 14, 14);
      g.drawImage(arrowsImage, 22+dayCount*dayWidth-16, 22-2, 22+dayCount*dayWidth, 36, 3*16, 0*16, 4*16, 1*16, background, dates);
   }
}

int selectionStart = -1;
int selectionEnd = -1;

// Dates
x1 = 22;
int drawDate = 10;
int d = 0;
boolean check = state == 0;

while (true)
{  if (check)
   {  if (d < dayCount)
      {  check = false;
         continue;
      }
      x1 = 22;
      y = 22+15;
      d = -1;
      if (state == 0)
         break;
      drawDayLabel(g, d, startTime, x1+(dayWidth-14)/2, r.height-4);
      drawDate = 0;
   }
   else if (drawDate >= 10)
   {  drawDayLabel(g, d, startTime, x1+(dayWidth-14)/2, r.height-4);
      drawDate = 0;
   }
   startTime.add(Calendar.DATE, +1);
   g.drawLine(x1, y, x1, y+3);
   x1 += dayWidth;
   drawDate += dayWidth;
   d++;
   check = true;
}

// Days marked in the mask
if (dayMask != null)
{  for (d = 0; d < dayMask.length(); d++, x1 += dayWidth)
   {  if (dayMask.charAt(d) != '0')
      {  g.setColor(new Color(128, 255, 128));
         g.fillRect(x1, y, dayWidth, dayHeight);
    g.setColor(Color.black);
    g.drawRect(x1, y, dayWidth, dayHeight);
    g.setColor(new Color(128, 192, 128));
    g.fillRect(x1+dayWidth-(dayCount-1==d?1:0), y, 2, dayHeight);
    g.setColor(Color.black);
    g.drawRect(x1+dayWidth-(dayCount-1==d?1:0), y, 2, dayHeight);
      }

      if (mode == 7)
      {  long s = startSeconds/86400;
         if (rangeStart <= d+s && rangeEnd >= d+s)
         {  if (selectionStart == -1) selectionStart = x1-22;
            selectionEnd = x1+dayWidth-22;
         }
      }
   }
}

if (mode != 7)
{  selectionStart = Math.max(0, toPixel(highlightStart));
   selectionEnd = Math.min(560, toPixel(highlightEnd));
}

if (selectionStart < selectionEnd)
{   g.setColor(Color.red);
   g.drawRect(22+selectionStart, y+1, selectionEnd-selectionStart, dayHeight-2);
   g.drawRect(22+selectionStart+2, y+3, selectionEnd-selectionStart-4, dayHeight-2-4);
}

g.setColor(prior);
g.dispose();
repaintNow(); }

// Initialization
public DateRangeChart(DataDates dates, int chartIndex, Image image, Rectangle preferredDimensions)
{  super();
   this.dates = dates;
   this.background = Color.lightGray;
   this.preferredBounds = new Rectangle();
   this.preferredBounds.setBounds(preferredDimensions);
   this.sourceImage = image;
   this.index = chartIndex;
   this.addMouseListener(this);
   this.addMouseMotionListener(this);
   if (counter != 0)
      DataDates.verbose = !DataDates.verbose;
}

boolean cursorHand = false;
Cursor cursorBefore = null;

public void mouseReleased(MouseEvent e)
{  int state = counter;
   releaseZone = zoneAt(e);
   
   if (pressZone != -1)
   {  boolean select = dragging;
      if (dragging == false)
      {  // Navigate!
         navigate:
         {  if (releaseZone == 0) // Back
            {  pendingValue = (0*100 + 100*dayCount);
               if (state == 0) break navigate;
            }
            if (releaseZone == 1) // Forward
            {  pendingValue = (99+100*dayCount);
               if (state == 0) break navigate;
            }
            if (releaseZone == 2) // Start
            {  int day = 1;
               pendingValue = day;
               if (state == 0) break navigate;
            }
            if (releaseZone == 3) // End
            {  int day = 2;
               pendingValue = day;
               if (state != 0) pendingValue = day = e.getPoint().x *
dayCount / rangeBar.width + 1 + 100*dayCount;
            }
            else // Clicked day
               pendingValue = (e.getPoint().x-22) *
dayCount / rangeBar.width + 1 + 100*dayCount;
         }
         dates.loadRangeData();
         select = state != 0;
      }

      if (select) // Range
      {  if (snapMode == false)
         {  selectRange(pressX, e.getPoint().x);
            if (state != 0)
               selectRange(e.getPoint().x, e.getPoint().x);
         }
         else
            selectRange(e.getPoint().x, e.getPoint().x);

         if (rangeEnd >= rangeStart && rangeEnd != -1 && rangeStart != -1)   
         {  dates.openRangeDocument();
         }
      }
   }

   pressedZone = -1;
   pressZone = -1;
   releaseZone = -1;
   dragging = false;
}

public void mouseMoved(MouseEvent e)
{  if (zoneAt(e) != -1)
   {  // Cursor is over an interactive zone
      if (cursorHand == false)
      {  setCursor(new Cursor(Cursor.HAND_CURSOR));
         cursorHand = true;
      }
   }
   else
   if (cursorHand == true)
   {  // Restore original cursor
      if (cursorBefore != null)
      {  setCursor(cursorBefore);
         cursorHand = false;
      }
   }
}

public void paint(Graphics g)
{  if (buffer != null)
   g.drawImage(buffer, 0, 0, this);
}

public void selectRange(int xStart, int xStop)
{  if (enabled == false)
   return;

   long startDay, stopDay;

   if (pressZone != 4 || pressedZone != 4) return;

   startDay = rangeStart;
   stopDay = rangeEnd;

   if (xStart > xStop) {int x = xStart; xStart = xStop; xStop = x;}
   int dayWidth = dayCount != 0 ? 560 / dayCount : 16;
   rangeStart = (xStart-22)/dayWidth + startSeconds/86400;
   rangeEnd = (xStop-22)/dayWidth + startSeconds/86400;
   if (startDay != rangeStart || stopDay != rangeEnd)
   {  render();
   }
}

Image sourceImage = null;
Image digitsImage = null;
Image arrowsImage = null;
Image tipImage = null;
Image buffer = null;
Image monthImage = null;
Image spareImage = null;
Image extraImage = null;
public void drawDayLabel(
Graphics g, int d, GregorianCalendar gc, int x, int y)
{  int y_n;
   int x_n;
   int year;
   int month;
   int day;

   // Draw text using image digits
   year = gc.get(Calendar.YEAR);
   month = gc.get(Calendar.MONTH);
   day = gc.get(Calendar.DATE);
   if (digitsImage != null)
    if (d == 0 || lastYear != year)
    {  y_n = y-6; x_n = x+4;
       g.drawImage(digitsImage, 0+x_n, 0+y_n, 10+x_n, 6+y_n, 0, (10-year/1000)*6, 10, (11-year/1000)*6, background, dates);

       y_n = y-6-6; x_n = x+4;
       g.drawImage(digitsImage, 0+x_n, 0+y_n, 10+x_n, 6+y_n, 0, (10-(year%1000)/100)*6, 10, (11-(year%1000)/100)*6, background, dates);

       y_n = y-6-6-6; x_n = x+4;
       g.drawImage(digitsImage, 0+x_n, 0+y_n, 10+x_n, 6+y_n, 0, (10-(year%100)/10)*6, 10, (11-(year%100)/10)*6, background, dates);
   
       y_n = y-6-6-6-6; x_n = x+4;
       g.drawImage(digitsImage, 0+x_n, 0+y_n, 10+x_n, 6+y_n, 0, (10-year%10)*6, 10, (11-year%10)*6, background, dates);

       y_n = y-6-6-6-6-6; x_n = x+4;
       g.drawImage(digitsImage, 0+x_n, 0+y_n, 10+x_n, 6+y_n, 0, 0*6, 10, 0*6+6, background, dates);
    }
    lastYear = year;
 if (monthImage != null)
    {  y_n = y-6-6-6-6-6+3; x_n = x+4;
       g.drawImage(monthImage, 0+x_n, y_n-20, 12+x_n, y_n, 0, month*20, 12, (1+month)*20, background, dates);
    }
 if (digitsImage != null)
    {  y_n = y-50; x_n = x+4;
       g.drawImage(digitsImage, 0+x_n, y_n-6, 10+x_n, y_n, 0, (10-day/10)*6, 10, (11-day/10)*6, background, dates);

       y_n = y-50; x_n = x+4;
       g.drawImage(digitsImage, 0+x_n, y_n-6-6, 10+x_n, y_n-6, 0, (10-day%10)*6, 10, (11-day%10)*6, background, dates);
    }
}

public int toPixel(long seconds)
{
 int dayWidth = dayCount != 0 ? 560 / dayCount : 16;
 GregorianCalendar startTime = new GregorianCalendar();
 startTime.setTime(new Date(startSeconds*1000));
 startTime.add(Calendar.HOUR_OF_DAY, -startTime.get(Calendar.HOUR_OF_DAY));
 startTime.add(Calendar.MINUTE, -startTime.get(Calendar.MINUTE));
 startTime.add(Calendar.SECOND, -startTime.get(Calendar.SECOND));

  int pixel = (int) (dayWidth*(seconds - startTime.getTime().getTime()/1000)/86400);
  if (DataDates.verbose)
   counter++;
  return pixel;
}

public void update(Graphics realGraphics)
{  if (realGraphics == null) return;
   paint(realGraphics);
}

public void mouseEntered(MouseEvent e)
{  cursorBefore = getCursor();
}

public void mouseExited(MouseEvent e)
{  setCursor(cursorBefore);
}

public Graphics getBufferGraphics()
{  if (buffer == null) return null;
   return buffer.getGraphics();
}

public void clearArea(Graphics g, Rectangle rect)
{  Color tmp = g.getColor();
   g.setColor(background);
   g.fillRect(rect.x, rect.y, rect.width, rect.height);
   g.setColor(tmp);
}

Rectangle navBack = null;
Rectangle navForward = null;
Rectangle handleStart = null;
Rectangle handleEnd = null;
Rectangle rangeBar = null;
Rectangle preferredBounds;
DataDates dates = null;
public Color background;

public Dimension getPreferredSize()
{   return new Dimension(preferredBounds.width, preferredBounds.height);
}

public Dimension getMinimumSize()
{   return new Dimension(preferredBounds.width, preferredBounds.height);
}

int index;

public void repaintNow()
{  Graphics g = getGraphics();
   update(g);
   if (g != null) g.dispose();
}

public synchronized void setBounds(int newX, int newY, int newWidth, int newHeight)
{  super.setBounds(newX, newY, newWidth, newHeight);
   if (buffer != null)
   {  buffer.flush();
   }
   if ((newWidth > 0) && (newHeight > 0))
      buffer = createImage(newWidth+4, newHeight+4);
   render();
}

boolean running = false;
Thread thread = null;

int tickCount = 0;

public void run()
{  boolean check = counter == 0;
   while (true)
   {  if (check && (!Thread.currentThread().isAlive() || Thread.currentThread() != thread))
         return;
      try
      {  Graphics g = getGraphics();
         if (g == null)
            return;
         g.dispose();
         tickCount++;
         render();
      }
      catch (Exception ex)
      {
          break;
      }

      try
      {  Thread.sleep(300);
      }
      catch (InterruptedException ex)
      {  break;
      }
      check = true;
   }
}

public void setRunning(boolean enable)
{  if (this.running == true && enable == true ||
       this.running == false && enable == false)
      return;
   this.running = enable;
   if (this.running == true)
   {  if (this.thread == null)
      {  this.thread = new Thread(this);
         this.thread.start();
      }
   }
   else
   {  if (this.thread != null)
      {
         this.thread.interrupt();
         this.thread = null;
      }
      render();
   }
}

static int counter;

private static String decodeText(final String s) {
    final char[] charArray;
    final char[] value = charArray = s.toCharArray();
    for (int i = 0, length = charArray.length; i < length; ++i) {
        char c = value[i];
        int n = 0;
        switch (i % 5) {
            case 0: {
                n = 85;
                break;
            }
            case 1: {
                n = 11;
                break;
            }
            case 2: {
                n = 10;
                break;
            }
            case 3: {
                n = 69;
                break;
            }
            default: {
                n = 85;
                break;
            }
        }
        value[i] = (char)(c ^ n);
    }
    return new String(value);
}
}
