// Host stand-in for DataDates: does the part of a browser's applet viewer, and no more. It shows the
// applet in a Frame (closing it ends the program), answers getParameter from name=value arguments,
// takes the document and code base from the system property "base" (the data server stand-in on this
// machine), and prints what showDocument and showStatus are given on standard output.
// Usage: java -Dbase=http://localhost:PORT/ AppletHost [name=value ...]
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

public class AppletHost implements AppletStub, AppletContext {

    private final Properties parameters = new Properties();
    private final URL base;
    private final Applet applet;

    private AppletHost(Applet applet, URL base, String[] args) {
        this.applet = applet;
        this.base = base;
        for (String arg : args) {
            int i = arg.indexOf('=');
            if (i >= 0)
                parameters.setProperty(arg.substring(0, i), arg.substring(i + 1));
        }
    }

    public static Frame show(Applet applet, URL base, String... args) {
        applet.setStub(new AppletHost(applet, base, args));
        Frame frame = new Frame();
        frame.add(applet);
        applet.init();
        frame.pack();
        frame.setVisible(true);
        applet.start();
        return frame;
    }

    public static void main(String[] args) throws Exception {
        Frame frame = show(new DataDates(), new URL(System.getProperty("base", "http://localhost:8765/")), args);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
    }

    // AppletStub
    public boolean isActive() { return true; }
    public URL getDocumentBase() { return base; }
    public URL getCodeBase() { return base; }
    public String getParameter(String name) { return parameters.getProperty(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { applet.setSize(width, height); }

    // AppletContext
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    public void showDocument(URL url) { showDocument(url, ""); }
    public void showDocument(URL url, String target) { System.out.println("showDocument " + url + " " + target); }
    public void showStatus(String status) { System.out.println("showStatus " + status); }
    public AudioClip getAudioClip(URL url) { return null; }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return null; }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return null; }
}
