/*
 * A Swing desktop tool that takes an authorization code, checks it against a server over HTTP and
 * downloads the photo that the server's JSON reply points to. It then prints that photo on one US
 * Letter page through the chosen print service. main builds the window and fills the printer combo
 * box from getInstalledPrinters. The Print button calls startPrint, which runs authenticate
 * (setting imageURL and portrait), reads the image into the static image field, and submits a Book
 * wrapping this panel through a DocPrintJob; the print service then calls print to draw the page.
 * Status text goes through updateProgress, which relies on the static window and status that main
 * creates, so main must run before any other method.
 */
package TorbeVik;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.Attribute;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PrintQuality;
import javax.print.event.PrintServiceAttributeEvent;
import javax.print.event.PrintServiceAttributeListener;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * The instance that main creates is both the drawing target for the Book and the holder of the
 * imageURL and portrait values, so authenticate must set them before the print service calls
 * print.
 */
public class PrinterInterfaceImage extends JPanel implements Printable {
    private static final long serialVersionUID = 1L;
    /**
     * The trimmed code is appended straight onto this base, so the base must end with whatever
     * separator the server expects; the -DauthURL system property overrides it.
     */
    static String authURL = System.getProperty("authURL", "http://www.photolab.example/print/hash/");
    /**
     * Converted to points at 72 per inch, giving 11 * 72 = 792 for the Paper size; it is also the
     * height of the fallback printable area.
     */
    static int LETTER_HEIGHT_INCHES = 11;
    /**
     * Besides enabling console detail, this makes getInstalledPrinters keep printers that
     * isVirtualPrinter flags; main overwrites it at startup.
     */
    static boolean DEBUG = true;
    static boolean POPUP_MPA = false;
    /**
     * When true, startPrint skips authentication and download, print outlines an imaginary
     * 800x1000 (or 1000x800) image instead of drawing pixels, and authenticate accepts any reply.
     */
    static boolean FAKE_THE_IMAGE = true;
    /**
     * When true, startPrint replaces the orientation from the server with FAKE_PORTRAIT.
     */
    static boolean FAKE_THE_ORIENTATION = true;
    static boolean FAKE_PORTRAIT = true;
    static boolean PRINT_NO_IMAGE = false;
    /**
     * Adds corner squares and a frame of the target area to the page, useful for checking printer
     * alignment.
     */
    static boolean DRAW_SPECIAL_PATTERN = true;
    /**
     * When true, printers with "PDF" in their name are no longer rejected by that name check
     * alone.
     */
    static boolean TESTING = false;
    static URL documentURL;
    static PrinterJob job;
    /**
     * Set by setPrinter from the combo box, or by startPrint to the system default when still
     * null; a null value at submission ends in "Printer Not Found!".
     */
    static PrintService printer_service = null;
    String serial_number = "";
    String country_code = "USA";
    static boolean printed = false;
    static PrinterInterfaceImage print_interface;
    static Label status;
    static JTextField serial;
    static Image img;
    /**
     * Decoded photo written by startPrint and read by print; it stays null if ImageIO cannot
     * decode the download.
     */
    static BufferedImage image = null;

    /**
     * Overwritten by authenticate from the reply's "orientation" field, and by startPrint when
     * FAKE_THE_ORIENTATION is set.
     */
    boolean portrait = true; // Var to set orientation
    String imageURL;

    // Auth Messages
    String authMessage = "";

    String authMessageBadURL = "An invalid request was sent to the server, please check your authorization code and try again.";
    String authMessageInvalid = "Please enter a valid authorization code.";
    String authMessageTimeout = "Unable to connect to the server, please check your internet connection.";
    String authMessagePrinted = "This image has already been printed.";
    String authMessageUnknown = "An Error has occurred, please try again.";
    static JFrame window;

    public static void main(String[] args) {

        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //----------------- Change these settings depending on Live System ------------------
        boolean isLive = true;
        // isLive is fixed at true, so the second block decides the flags: DEBUG, FAKE_THE_IMAGE,
        // FAKE_THE_ORIENTATION and DRAW_SPECIAL_PATTERN all end up false.
        if (!isLive) {
            DEBUG = true;
            FAKE_THE_IMAGE = false;
            FAKE_THE_ORIENTATION = false;
            DRAW_SPECIAL_PATTERN = false;
        }

        if (isLive) {
            DEBUG = false;
            FAKE_THE_IMAGE = false;
            FAKE_THE_ORIENTATION = false;
            DRAW_SPECIAL_PATTERN = false;
        }

        // Reset the Print Interface
        print_interface = new PrinterInterfaceImage();

        window = new JFrame("www.photolab.example");
        window.setResizable(false);
        window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        JPanel main_panel = new JPanel();

        window.setLayout(new GridLayout(1, 1));
        window.add(main_panel);

        window.getGraphicsConfiguration();
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();

        JLabel select_printer = new JLabel("Please Select Your Preferred Printer:      ");
        Font myfont = new Font("SansSerif", Font.PLAIN, 14);
        Font pb_font = new Font("SansSerif", Font.BOLD, 20);

        select_printer.setFont(myfont);

        JLabel serial_label = new JLabel("Enter Your Authorization Code:");
        serial = new JTextField(20);
        serial.setMargin(new Insets(5, 5, 5, 5));
        serial.setFont(myfont);
        serial_label.setFont(myfont);
        serial.setHorizontalAlignment(JTextField.CENTER);
        serial.addMouseListener(new ContextMenuMouseListener());

        // Built once at startup, so printers installed while the window is open do not appear.
        List<String> printers = getInstalledPrinters();

        String[] printer_list_array = printers.toArray(new String[printers.size()]);
        JComboBox printer_list = new JComboBox(printer_list_array);
        printer_list.setFont(myfont);
        printer_list.setVisible(true);

        // A null default never matches, because String.equals(null) is false, and then nothing is
        // preselected.
        for (int i = 0; i < printer_list_array.length; i++) {
            if (printer_list_array[i].equals(print_interface.getDefaultPrinter())) {
                printer_list.setSelectedIndex(i);
            }
        }

        // These selections happen before the listener at the next step is attached, so setPrinter
        // is not called for them; printer_service stays null until the user changes the choice,
        // and startPrint then falls back to the system default.
        if (printer_list_array.length == 1) {
            printer_list.setSelectedIndex(0);
        }

        printer_list.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JComboBox printer_selected = (JComboBox) e.getSource();
                print_interface.setPrinter((String) printer_selected.getSelectedItem());
            }
        });

        JButton printer_button = new JButton("Print");
        printer_button.setBackground(new Color(240, 171, 63));
        printer_button.setContentAreaFilled(false);
        printer_button.setOpaque(true);
        printer_button.setBorderPainted(false);

        printer_button.setFont(pb_font);
        printer_button.setPreferredSize(new Dimension(200, 50));
        // Runs synchronously in the Swing event thread, so authentication, download and job
        // submission all finish before the handler returns.
        printer_button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                System.out.println("Printing...");
                print_interface.updateProgress("");
                print_interface.startPrint();

            }
        });

        status = new Label("Status: Waiting");
        status.setFont(myfont);

        JPanel pb_panel = new JPanel();
        pb_panel.add(printer_button);
        pb_panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));

        JPanel serial_panel = new JPanel();
        serial_panel.setLayout(new GridLayout(1, 2));
        serial_panel.add(serial_label);
        serial_panel.add(serial);
        serial_panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));

        JPanel select_panel = new JPanel();
        select_panel.setLayout(new GridLayout(1, 2));
        select_panel.add(select_printer);
        select_panel.add(printer_list);
        select_panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));

        main_panel.setLayout(new GridLayout(4, 1));
        main_panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

        // Replaces the GridLayout set just above; rows are placed by gridy 0 to 3.
        main_panel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        // HORIZONTAL stretches the printer and code rows to a common width, while NONE keeps the
        // button and status label at their preferred sizes, centred in their cells.
        c.fill = GridBagConstraints.HORIZONTAL;
        main_panel.add(select_panel, c);

        c.gridy = 1;
        main_panel.add(serial_panel, c);


        c.gridy = 2;
        c.fill = GridBagConstraints.NONE;
        main_panel.add(pb_panel, c);

        c.gridy = 3;
        main_panel.add(status, c);

        window.pack();
        // Centres the packed window; for example, a 1920x1080 screen and a 500x250 window give
        // location (710, 415).
        window.setLocation(size.width / 2 - window.getWidth() / 2, size.height / 2 - window.getHeight() / 2);
        window.setVisible(true);

        System.out.println("Loading...");
    }

    /**
     * Repacking lets the AWT Label and the window grow to fit longer status text.
     */
    public void updateProgress(String s) {
        status.setText("Status: " + s);
        window.pack();
    }

    /**
     * Draws the loaded image (or, when faked, its outline) scaled to fit the
     * printable area of a single page. Throws a PrinterException if no image
     * has been loaded.
     */
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
            throws PrinterException {

        // This check comes before the page-index check, so a missing image fails even on calls for
        // pages beyond the first.
        if (image == null && !FAKE_THE_IMAGE) {

            throw new PrinterException("no image specified to be printed");
        }
        if (pageIndex > 0) { /* We have only one page, and 'page' is zero-based */
            return NO_SUCH_PAGE;
        }

        Graphics2D g2d = (Graphics2D) graphics;

        // 1 inch = 72 points; paper: 612 x 792

        int xMargin = -18;
        int yMargin = -10;

        if (DEBUG) {
            System.out.println("xMargin: " + xMargin);
            System.out.println("yMargin: " + yMargin);
        }

        // Enable bicubic interpolation
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

        int pageWidth = (int) pageFormat.getImageableWidth();
        int pageHeight = (int) pageFormat.getImageableHeight();

        if (DEBUG) {
            System.out.println("PageWimgable: " + pageFormat.getImageableWidth() + " PageHimgable: " + pageFormat.getImageableHeight());
            System.out.println("PageW: " + pageFormat.getWidth() + " PageH: " + pageFormat.getHeight());
            System.out.println("PageWflr: " + pageWidth + " PageHflr: " + pageHeight);
            System.out.println("xMargin: " + xMargin + " yMargin: " + yMargin);
        }

        xMargin = 0;
        yMargin = 0;

        int nudge = 5;
        int extra = 27;

        // Offsets in points from the page edge to the image area: landscape left = 54 - 5 = 49,
        // portrait top = 18 + 5 + 27 = 50.
        int landscape_left_offset = (int) (54.0 - nudge);
        int portrait_top_offset = (int) (18.0 + nudge + extra);

        if (DRAW_SPECIAL_PATTERN) {

            // Letter size in points, 792 x 612 in landscape, swapped to 612 wide by 792 tall for
            // portrait.
            int xspan = 792;
            int yspan = 612;

            if (portrait == true) {
                int t = xspan;
                xspan = yspan;
                yspan = t;
            }

            // Places the one-inch (72-point) squares in the far corners; in portrait xs = 540 and
            // ys = 720.
            int xs = xspan - 72;
            int ys = yspan - 72;

            Rectangle r1 = new Rectangle(0, 0, 72, 72);
            Rectangle r2 = new Rectangle(xs, 0, 72, 72);
            Rectangle r3 = new Rectangle(0, ys, 72, 72);
            Rectangle r4 = new Rectangle(xs, ys, 72, 72);

            Rectangle r5 = new Rectangle(72, 72, 72, 72);

            Rectangle r6 = null;

            if (portrait == true) {
                // An 8 x 10 inch frame (576 x 720 points), a quarter inch (18 points) in from the
                // left and 50 points down in portrait.
                r6 = new Rectangle(18, portrait_top_offset, 576, 720);
            } else {
                r6 = new Rectangle(landscape_left_offset, 18, 720, 576);
            }

            g2d.draw(r1);
            g2d.draw(r2);
            g2d.draw(r3);
            g2d.draw(r4);
            g2d.draw(r5);
            g2d.draw(r6);
        }

        if (PRINT_NO_IMAGE == false) {
            int w = 0;
            int h = 0;

            if (FAKE_THE_IMAGE == true) {
                if (portrait == true) {
                    w = 800;
                    h = 1000;
                } else {
                    w = 1000;
                    h = 800;
                }
            } else {
                w = image.getWidth();
                h = image.getHeight();
            }

            // Target area in inches, 8 wide by 9.625 tall in portrait, swapped for landscape.
            double available_width = 8.0;
            double available_height = 9.625;

            if (portrait == false) {
                available_width = 9.625;
                available_height = 8.0;
            }

            double final_width = 0.0;
            double final_height = 0.0;

            // Fits the image inside the area while keeping its aspect ratio. Example: an 800x1000
            // image has ratio 0.8, which is below 8 / 9.625 ≈ 0.831, so height limits it:
            // final_height = 9.625 and final_width = 7.7 inches.
            if ((float) w / h > available_width / available_height) {
                final_width = available_width;
                final_height = available_width * (float) h / w;
            } else {
                final_height = available_height;
                final_width = available_height * (float) w / h;
            }

            int xoffset = landscape_left_offset;
            int yoffset = 18;

            if (portrait) {
                xoffset = 18;
                yoffset = portrait_top_offset;
            }

            // Centres the fitted image in the spare space. Continuing the example, (8 - 7.7) / 2 *
            // 72 = 10.8, truncated to 10, so xoffset = 28 and yoffset = 50, and the image is drawn
            // at 554 x 693 points.
            xoffset += (int) (((available_width - final_width) / 2.0) * 72.0);
            yoffset += (int) (((available_height - final_height) / 2.0) * 72.0);

            if (FAKE_THE_IMAGE) {
                Rectangle r7 = new Rectangle(xoffset, yoffset, (int)(72.0*final_width), (int) (72.0*final_height));
                g2d.draw(r7);
            } else {
                // Scales the whole image into the computed rectangle using the bicubic hint set
                // earlier; a null observer works because a BufferedImage is already fully loaded.
                g2d.drawImage(image, xoffset, yoffset, (int) (72.0 * final_width), (int) (72.0 * final_height), null);
            }
        }

        System.out.println("Done Generating Image...");

        /* tell the caller that this page is part of the printed document */
        return PAGE_EXISTS;
    }

    public static List<String> getInstalledPrinters() {
        System.out.println("Getting List of Printers...");
        // Lists every service, with no flavor or attribute filter.
        PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);
        List<String> printer_list = new ArrayList<String>();

        for (PrintService printer : printServices) {
            System.out.println("Checking: " + printer.getName());

            // isVirtualPrinter is evaluated first, so its probing runs for every service even when
            // DEBUG is set.
            if (!isVirtualPrinter(printer) || DEBUG == true) {
                System.out.println("Adding as real printer: " + printer.getName());
                printer_list.add(printer.getName());
            }
        }

        return printer_list;
    }

    public String getDefaultPrinter() {
        PrintService service = PrintServiceLookup.lookupDefaultPrintService();
        // Returns null when the platform reports no default print service.
        return service == null ? null : service.getName();
    }

    /**
     * Matches services by exact name, and the last match wins. If no name matches, printer_service
     * keeps its earlier value; because that service's name differs from printer_name, the second
     * check clears it and reports not found. For example, with "A" chosen earlier and "B" picked
     * after it was removed, the result is null.
     */
    public void setPrinter(String printer_name) {
        System.out.println("Setting Printer...");
        print_interface.updateProgress("Setting Printer...");
        PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);

        for (PrintService printer : printServices) {
            if (printer.getName().equals(printer_name)) {
                System.out.println("Printer Set");
                print_interface.updateProgress("Printer Set");
                printer_service = printer;
            }
        }

        if (printer_service == null) {
            print_interface.updateProgress("Printer Not Found!");
            printer_service = null;
        } else {
            if (!printer_service.getName().equals(printer_name)) {
                print_interface.updateProgress("Printer Not Found!");
                printer_service = null;
            }
        }
    }

    public void setSerialNumber(String serial) {
        serial_number = serial;
    }

    public void setCountryCode(String country) {
        country_code = country;
    }

    public void setPrinterQuality(int quality) {

    }

    public boolean startPrint() {
        System.out.println("Start Printing...");
        print_interface.updateProgress("Start Printing...");

        if (!FAKE_THE_IMAGE) {

            // Replaces any value given to setSerialNumber with the current text field contents; an
            // empty code is rejected before any network access.
            serial_number = serial.getText();

            if (serial_number.length() == 0) {
                authMessage = authMessageInvalid;
                print_interface.updateProgress(authMessage);
                JOptionPane.showMessageDialog(null, authMessage);
                return false;
            }

            try {
                // A false result means authenticate has already set authMessage; an exception,
                // such as a read or JSON parse failure, is reported as the timeout message.
                if (!authenticate(serial_number)) {
                    print_interface.updateProgress(authMessage);
                    JOptionPane.showMessageDialog(null, authMessage);
                    return false;
                }
            } catch (Exception e2) {
                authMessage = authMessageTimeout;
                print_interface.updateProgress(authMessage);
                JOptionPane.showMessageDialog(null, authMessage);
                return false;
            }

            try {

                System.out.println("Loading Image, please wait ...");
                print_interface.updateProgress("Loading Image, please wait ...");

                // A malformed URL here ends up in the general exception handler below
                new URL(imageURL);

                URLConnection uc;
                try {
                    URL imgurl = new URL(imageURL);
                    System.out.println("Image URL: " + imgurl.toString());

                    uc = imgurl.openConnection();
                    uc.connect();

                } catch (MalformedURLException e) {
                    System.out.println("Bad URL");
                    authMessage = authMessageBadURL;
                    return false;

                } catch (IOException e) {
                    System.out.println("Could not connect");
                    authMessage = authMessageTimeout;
                    print_interface.updateProgress(authMessage);
                    JOptionPane.showMessageDialog(null, authMessage);
                    return false;
                }

                // try-with-resources closes the stream. ImageIO.read returns null when no
                // registered reader recognises the data, which leaves image null, and print then
                // rejects the job with a PrinterException.
                try (InputStream photo_stream = uc.getInputStream()) {
                    image = ImageIO.read(photo_stream);
                }

                // Used when the user never changed the combo box selection.
                if (printer_service == null) printer_service = PrintServiceLookup.lookupDefaultPrintService();
                // Loading of image complete

                print_interface.updateProgress("Loaded. Ready to Print.");

                System.out.println("File Loaded...");

            } catch (Exception e) {
                System.out.println("Unknown exception");
                e.printStackTrace();
                authMessage = authMessageUnknown;
                print_interface.updateProgress(authMessage);
                JOptionPane.showMessageDialog(null, authMessage);
                return false;
            }
        } else {

            if (printer_service == null) printer_service = PrintServiceLookup.lookupDefaultPrintService();
            // Loading of image complete

            print_interface.updateProgress("Loaded. Ready to Print.");

        }

        if (printer_service != null) {

            if (FAKE_THE_ORIENTATION == true) {
                portrait = FAKE_PORTRAIT; // portrait = true, landscape = false;
            }

            job = PrinterJob.getPrinterJob();
            PageFormat format = job.getPageFormat(null);
            Paper p = format.getPaper();

            // Sets the imageable area to the full Letter sheet, 612 x 792 points (8.5 x 11
            // inches), with zero margins; the second call overrides the first.
            p.setImageableArea(0.0, 0.0, format.getPaper().getWidth(), format.getPaper().getHeight());
            p.setImageableArea(0.0, 0.0, 612, LETTER_HEIGHT_INCHES * 72);
            p.setSize(612.0, LETTER_HEIGHT_INCHES * 72);

            // With LANDSCAPE, the Graphics passed to print is rotated, so its coordinates run 792
            // wide by 612 tall, matching the landscape spans used there.
            if (portrait == true) {
                format.setOrientation(PageFormat.PORTRAIT);
            } else {
                format.setOrientation(PageFormat.LANDSCAPE);
            }

            format.setPaper(p);

            // With the SERVICE_FORMATTED.PAGEABLE flavor, the service renders the Book itself by
            // calling print on this panel with page index 0.
            DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PAGEABLE;
            DocAttributeSet doc_attrs = new HashDocAttributeSet();

            Book book = new Book();
            book.append(this, format);

            job.setPrintable(this, format);
            job.setCopies(1);

            try {
                // This makes job.getPrintService return the chosen service when the listener is
                // attached below; on failure only the stack trace is printed and the method goes
                // on.
                job.setPrintService(printer_service);
            } catch (PrinterException e1) {
                e1.printStackTrace();
            }

            DocPrintJob printJob = printer_service.createPrintJob();

            PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
            aset.add(MediaSizeName.NA_LETTER);
            // Asks the service which printable areas it supports for Letter paper; if none are
            // reported, a full 8.5 x 11 inch area is used.
            MediaPrintableArea[] printableArea = (MediaPrintableArea[]) printer_service.getSupportedAttributeValues(MediaPrintableArea.class, null, aset);
            if (printableArea == null || printableArea.length == 0) {
                printableArea = new MediaPrintableArea[] { new MediaPrintableArea(0, 0, 8.5f, LETTER_HEIGHT_INCHES, MediaPrintableArea.INCH) };
            }

            System.out.println("MediaPrintableArea" + printableArea[0]);
            if (DEBUG && POPUP_MPA) {
                JOptionPane.showMessageDialog(window, "MediaPrintableArea" + printableArea[0]);
            }
            // The first reported area is attached to both the document and the request.
            doc_attrs.add(printableArea[0]);

            Doc doc = new SimpleDoc(book, flavor, doc_attrs);

            PrintService pService = job.getPrintService();
            // Reports progress after submission; the listener removes itself once the job
            // completes.
            MyPrintServiceAttributeListener pServiceListener = new MyPrintServiceAttributeListener();
            pService.addPrintServiceAttributeListener(pServiceListener);

            PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
            attributes.add(printableArea[0]);

            if (portrait) {
                attributes.add(OrientationRequested.PORTRAIT);
            } else {
                attributes.add(OrientationRequested.LANDSCAPE);
            }

            attributes.add(PrintQuality.HIGH);

            print_interface.updateProgress("Sending to Printer...");

            try {
                // Returns once the job is handed to the service; completion arrives later through
                // the listener.
                printJob.print(doc, attributes);
            } catch (PrintException e) {
                System.out.println("Unknown printer exception");
                e.printStackTrace();
                authMessage = authMessageUnknown;
                print_interface.updateProgress(authMessage);
                JOptionPane.showMessageDialog(null, authMessage);
                return false;
            }

            System.out.println("Printing Done...");
        } else {
            print_interface.updateProgress("Printer Not Found!");
            JOptionPane.showMessageDialog(null, "Printer Not Found!");
            return false;
        }
        return true;
    }

    /**
     * Requests authURL plus the trimmed code and parses the reply as JSON. On success it stores
     * imageURL and portrait and returns true; otherwise it maps the "error" field to authMessage.
     * Connection failures return false. Read and parse failures set the timeout message and
     * rethrow, so startPrint shows that same message.
     */
    private boolean authenticate(String authCode) throws Exception {

        print_interface.updateProgress("Authenticating ...");

        System.out.println("Auth Code: " + authCode);

        BufferedReader in = null;
        URLConnection connection;
        try {
            URL server = new URL(authURL + authCode.trim());

            System.out.println("URL: " + server.toString());

            connection = server.openConnection();
            connection.connect();
        } catch (MalformedURLException e) {
            System.out.println("Bad URL");
            authMessage = authMessageBadURL;
            return false;
        } catch (IOException e) {
            System.out.println("Could not connect");
            authMessage = authMessageTimeout;
            return false;
        }

        try {
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            JsonObject jsonObject = JsonObject.readFrom(in);
            JsonValue success = jsonObject.get("success");

            System.out.println("success: " + success);

            // "success" must be the number 1; a non-numeric value makes asInt throw, which reaches
            // the catch below. A missing "photo_url" or "orientation" gives a null JsonValue, and
            // the call on it throws the same way.
            if (FAKE_THE_IMAGE == true || (success != null && success.asInt() == 1)) {

                imageURL = jsonObject.get("photo_url").asString();

                System.out.println("URL: " + imageURL);

                String orientation = jsonObject.get("orientation").asString();

                // The comparison is case-sensitive, so any value other than exactly "portrait",
                // including "Portrait", selects landscape.
                if (orientation != null && orientation.equals("portrait")) {
                    portrait = true;
                } else {
                    portrait = false;
                }

                System.out.println("ORIENT: " + orientation);

                return true;
            }

            // With no "error" field, the code is treated as invalid.
            JsonValue error = jsonObject.get("error");
            if (error == null) {
                authMessage = authMessageInvalid;
            } else {
                if (error.asString().equals("Already Printed")) {
                    authMessage = authMessagePrinted;
                } else if (error.asString().equals("Invalid Hash")) {
                    authMessage = authMessageInvalid;
                } else {
                    // Unrecognised server errors show this literal text rather than
                    // authMessageUnknown.
                    authMessage = "Unknown Error";
                }
            }

        } catch (Exception e) {
            authMessage = authMessageTimeout;
            System.out.println("Error authenticating");
            throw e;
        } finally {
            try {
                // Runs on both the success and failure paths; a failure to close is only logged.
                if (in != null) in.close();
            } catch (IOException e) {
                System.out.println("Error closing connection");
            }
        }

        return false;
    }

    /**
     * Beyond the two name checks, it probes the device. It asks for an unlimited imageable area,
     * which validatePage clamps to what the printer can really print. If the clamped size differs
     * from the default page's full size, the device has hardware margins and counts as real; equal
     * sizes mean no margins, so it counts as virtual.
     */
    private static boolean isVirtualPrinter(PrintService printer) {
        if (printer.getName().indexOf("OneNote") >= 0) {
            return true;
        }

        if (printer.getName().contains("PDF") && !TESTING) {
            return true;
        }

        PrinterJob job = PrinterJob.getPrinterJob();

        try {
            // If this fails, the job keeps its previous service, and the probe below measures that
            // service instead.
            job.setPrintService(printer);
        } catch (PrinterException e) {
            e.printStackTrace();
        }

        PageFormat page = job.defaultPage();

        double default_width = page.getWidth();
        double default_height = page.getHeight();

        Paper paper = new Paper();
        paper.setImageableArea(0, 0, Double.MAX_VALUE, Double.MAX_VALUE);
        page.setPaper(paper);

        PageFormat fixed_page = job.validatePage(page);

        double fixed_width = fixed_page.getImageableWidth();
        double fixed_height = fixed_page.getImageableHeight();

        if (default_height != fixed_height || default_width != fixed_width) {
            return false;
        }
        return true;
    }

    /**
     * Watches the service's queued-job-count attribute by its text. Text containing "1" marks the
     * job as queued; later text containing "0", seen after that, marks it done and unregisters the
     * listener. A count of 10 matches the "1" branch first, and a count of 2 matches neither.
     */
    class MyPrintServiceAttributeListener implements PrintServiceAttributeListener {

        public boolean queued = false;
        public boolean done = false;

        public void attributeUpdate(PrintServiceAttributeEvent psae) {

            Attribute[] attrs = psae.getAttributes().toArray();

            for (int i = 0; i < attrs.length; i++) {

                if (attrs[i].getName().contains("queued-job-count")) {

                    if (attrs[i].toString().contains("1")) {

                        queued = true;
                        print_interface.updateProgress("Printing Queued...");

                    } else if (attrs[i].toString().contains("0") && queued) {

                        System.out.println("**** Print Done ****");
                        print_interface.updateProgress("Printing Complete.");
                        done = true;
                        psae.getPrintService().removePrintServiceAttributeListener(this);
                    }
                }
            }
        }
    }
}
