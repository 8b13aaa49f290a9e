import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;

public class DataDates extends Applet
   	           implements Runnable {

    public String dataPath           = "";   // path for retrieving data
    public String linkPath           = "";   // base path of the selection link
    public String targetFrame        = decodeString("");   // target frame of the link
    public DateRangeChart panel      = null; // main chart panel

    // STRINGS

    private final String reservedString = decodeString("");
    private final String extraString    = decodeString("");
    private final String spareString    = decodeString("");
    private final String fallbackString = decodeString("");

    // image cache
    private Hashtable imageCache;

    // loading thread
    protected Thread loaderThread   = null;
    private   Thread initThread     = null;

    // data refresh
    public long   lastChecked  = -1;
    public long   lastModified = -1;

    public static boolean verbose;

    public synchronized void openRangeDocument() {

        if( !panel.enabled ) {
	        return;
        }

        if(panel.rangeStart<0 || panel.rangeEnd<0)
	        return;

        String link = linkPath;

        // Selection query
        link += decodeString("") + (86400L*(panel.rangeStart+1));

        link += decodeString("") + (86400L*(panel.rangeEnd+1));

        link += decodeString("");

        link += (panel.snapMode?"":"");

        try {
	    URL url = new URL(getDocumentBase(), link);      
	    getAppletContext().showDocument(url, targetFrame);
	}
        catch (MalformedURLException ex) {
	    showStatus(decodeString("")+link); 
	    return; 
        }

    }  

    // SELECTED RANGES DATA

    public synchronized void loadRangeData() {

        String query = dataPath;                       // path

        query += decodeString("") + panel.startSeconds;      // start point in data

        query += decodeString("") + panel.endSeconds;        // end point in data

        query += decodeString("") + panel.pendingValue;

        query += decodeString("") + (panel.snapMode?"":"");

        panel.dayCount=-1;   // reset day count

	    try {
	        URL url = new URL(getDocumentBase(), query);
            if(url!=null) {
		        InputStream in   = url.openStream();
		        BufferedReader br= new BufferedReader(new InputStreamReader(in));
				    
	            try {     
                    String startLine = br.readLine();
		            if(startLine.length() != 0) {

		                // draw only if returns are OK

                        panel.startSeconds = Long.valueOf(startLine);             
                        String endLine = br.readLine();
 
        		    	if(endLine.length() != 0) {
			    	        panel.endSeconds   = Long.valueOf(endLine);
                            panel.dayMask      = br.readLine();             // day mask: '1' a data day, '0' none
        		        }
        		    
		            }
		       
		        } catch(Exception e) {};

		        br.close(); 

            }              
		       
	    } catch(Exception e) {};
	    	    				    
		panel.render();	 // render chart
		loaderThread = null;
               
    }
	
    // load image
    private final Image loadImage(String name, Applet applet) {

        if(name.length()==0) return null;

	    if(imageCache.containsKey(name))
	        return ((Image)imageCache.get(name));

	    try {

	        Image image;
	        image = applet.getImage(new URL(applet.getCodeBase(), name));
	        imageCache.put(name, image);
	        return image;
	
	    } catch (MalformedURLException ex) {}
	    	    
	    return null;
    
    }

    // read parameters

    private void readParameters() {

        String param;  // param name
  
        // PATH definitions

        param = getParameter(decodeString(""));

        if(param!=null)
	        dataPath = param;

        param = getParameter(decodeString(""));
	
        if(param!=null)
	        linkPath = param;

        param = getParameter(decodeString(""));

        if(param!=null)
	        targetFrame = param; 

        param = getParameter(decodeString(""));

        if(param!=null)
	        panel.startSeconds=Long.parseLong(param);

        param = getParameter(decodeString(""));

        if(param!=null)
	        panel.endSeconds=Long.parseLong(param);

        String backgroundParam = getParameter(decodeString(""));
	    String foregroundParam = getParameter(decodeString(""));
	    String snapParam = getParameter(decodeString(""));

	    if(snapParam!=null) // 1: grid, 0: data
	        panel.snapMode = Integer.parseInt(snapParam)==1;

        param = getParameter(decodeString(""));
	
	    if(param!=null) // 1: activate navigation, 0: display only
            panel.enabled = Integer.parseInt(param)==1;

        // SET COLORS

        if(backgroundParam==null || foregroundParam==null)
            return;   // keep the colours set by init()

        setBackground(parseColor(backgroundParam));
        setForeground(parseColor(foregroundParam));

        return;
        
    }

    public void restart() {
            if (loaderThread!=null) {
                    loaderThread.stop();
                    loaderThread=null;
            }
            loaderThread = new Thread(this);
	        loaderThread.start();

    return;

    }

    public void Select(int kbd,long start,long end) {

        if( !panel.enabled ) {
	        return;
        }

        Calendar cal = new GregorianCalendar();

        switch(kbd) {

            case 0 : end = (cal.getTime().getTime()/1000 );

	        start = end - 24*60*60;  // last day
            break;
            case 1 : end = (cal.getTime().getTime()/1000 );

	        start = end - 7*24*60*60;  // last week
	        break;

            case 2 : end = (cal.getTime().getTime()/1000 );

	        start = end - 14*24*60*60;  // last two weeks
	        break;

            case 3 :

            end = (cal.getTime().getTime()/1000 );
	        cal.add(Calendar.MONTH,-1);

	        start = (cal.getTime().getTime()/1000 );  // last month
	        break;

            case 4 : end = (cal.getTime().getTime()/1000 );

	        cal.add(Calendar.MONTH,-3);

	        start = (cal.getTime().getTime()/1000 );  // last 3 months
	        break;

            case 5 : end = (cal.getTime().getTime()/1000 );

	        cal.add(Calendar.MONTH,-6);

	        start = (cal.getTime().getTime()/1000 );  // last 6 months
	        break;

            case 6 : end = (cal.getTime().getTime()/1000 );

	        cal.add(Calendar.YEAR,-1);

	        start = (cal.getTime().getTime()/1000 );  // last year

	        break;

        }
    
        panel.mode           = kbd;
        panel.rangeStart     = (start/86400);
        panel.rangeEnd       = (end/86400);
        panel.highlightStart = start;
        panel.highlightEnd   = end;

        panel.render();

        return;

    }

    public void run() {

        if(Thread.currentThread()==loaderThread) {
	        loadRangeData();
	        return;
        }

        // render date range panel

        panel.digitsImage = loadImage(decodeString(""),this);
        panel.arrowsImage = loadImage(decodeString(""),this);
	    panel.tipImage    = loadImage(decodeString(""),this);
        panel.monthImage  = loadImage(decodeString(""),this);

        MediaTracker tracker = new MediaTracker(this);

        Enumeration elements = imageCache.elements();

        for(;;){

            if(!elements.hasMoreElements()){

	            try {

		            tracker.waitForAll();
		            panel.render(); // render chart

	            }

	            catch(InterruptedException ex) {}

	            restart();
	            return;

            }

            tracker.addImage((Image)elements.nextElement(),0); 

        }
    }

    // initialize all display variables
    public void init() {

        imageCache = new Hashtable();

        setBackground(Color.lightGray);
        setForeground(Color.black);

        // read PAINT area

        panel = new DateRangeChart(this, 1,
                                    null,new Rectangle( 0, 0, 700, 140));

        setLayout(      new BorderLayout(0,0));
        add(panel);

        readParameters();  // read parameters

        initThread = new Thread(this);
        initThread.start();

    }

    private Color parseColor(String hex) {
    
        int red = Integer.decode( decodeString("") + (hex.substring(0,2)) ).intValue(); // colors
        int green = Integer.decode( decodeString("") + (hex.substring(2,4)) ).intValue(); // colors
        int blue = Integer.decode( decodeString("") + (hex.substring(4,6)) ).intValue(); // colors

        return new Color (red, green, blue);
        
    }
    
    private static String decodeString(String s) {
        char[] s1 = s.toCharArray();
        final char[] s2 = s1;
        final int n = s1.length;

        // XOR with a key that cycles over five values
        for (int i = 0; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 102;
                    break;
            }
            s2[i] ^= (char) key;
        }
        return new String(s1);
    }

}

// end of applet
