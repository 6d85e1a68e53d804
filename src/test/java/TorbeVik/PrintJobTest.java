package TorbeVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import TorbeVik.stubs.StandInPhotoLabServer;

public class PrintJobTest {
    static StandInPhotoLabServer lab;
    static File printed;

    @BeforeClass
    public static void start() throws Exception {
        printed = Files.createTempDirectory("printed").toFile();
        System.setProperty("stub.printer.dir", printed.getPath());
        System.setProperty("stub.printers", "Front Printer,Back Printer");
        lab = new StandInPhotoLabServer(0);
        PrinterInterfaceImage.authURL = lab.base() + "/print/hash/";
        Gui.start();
    }

    @Test
    public void printsABoughtPhotoOnceInItsOrientation() throws Exception {
        lab.register("LAND-1", photo(300, 200, Color.BLUE), "landscape");
        assertEquals(List.of(), print("LAND-1"));
        assertEquals("Status: Printing Complete.", PrinterInterfaceImage.status.getText());
        BufferedImage page = ImageIO.read(page());
        assertEquals(792, page.getWidth());
        assertEquals(612, page.getHeight());
        // The page centre, 396 by 306, is blue while points near the corners stay white, so the
        // photo sits inside a margin.
        assertEquals(Color.BLUE.getRGB(), page.getRGB(396, 306));
        assertEquals(Color.WHITE.getRGB(), page.getRGB(2, 2));
        assertEquals(Color.WHITE.getRGB(), page.getRGB(789, 609));

        // The lab answers a second request for the same code with Already Printed; the program
        // shows this message and writes no page.
        assertEquals(List.of("This image has already been printed."), print("LAND-1"));
        assertEquals(0, printed.list().length);

        lab.register("PORT-1", photo(200, 300, Color.RED), "portrait");
        assertEquals(List.of(), print("PORT-1"));
        page = ImageIO.read(page());
        assertEquals(612, page.getWidth());
        assertEquals(792, page.getHeight());
        assertEquals(Color.RED.getRGB(), page.getRGB(306, 396));
    }

    @Test
    public void refusesEmptyAndUnpaidCodesAndAnUnreachableServer() throws Exception {
        // An empty code and one the lab answers with Invalid Hash both give the same message.
        assertEquals(List.of("Please enter a valid authorization code."), print(""));
        assertEquals(List.of("Please enter a valid authorization code."), print("NOBODY-PAID-THIS"));
        // A server that was started and then stopped leaves a base address that nothing answers
        // on.
        StandInPhotoLabServer stopped = new StandInPhotoLabServer(0);
        stopped.stop();
        PrinterInterfaceImage.authURL = stopped.base() + "/print/hash/";
        try {
            assertEquals(List.of("Unable to connect to the server, please check your internet connection."), print("ANY-CODE"));
        } finally {
            PrinterInterfaceImage.authURL = lab.base() + "/print/hash/";
        }
        assertEquals(0, printed.list().length);
    }

    @Test
    public void tellsTheCustomerWhenThePhotoCannotBeLoadedOrPrinted() throws Exception {
        lab.register("GOOD-1", photo(300, 200, Color.BLUE), "landscape");
        assertEquals(List.of(), print("GOOD-1"));
        byte[] png = photo(300, 200, Color.BLUE);
        // Half of a valid PNG: the lab serves it with status 200, but it cannot be decoded as an
        // image.
        lab.register("CUT-1", Arrays.copyOf(png, png.length / 2), "landscape");
        assertEquals(List.of("An Error has occurred, please try again."), print("CUT-1"));
        assertEquals(0, printed.list().length);

        lab.register("TEXT-1", "not a photo".getBytes(), "landscape");
        assertEquals(List.of("An Error has occurred, please try again."), print("TEXT-1"));
        assertEquals("Status: An Error has occurred, please try again.", PrinterInterfaceImage.status.getText());
        assertEquals(0, printed.list().length);
    }

    @Test
    public void printsOnTheChosenPrinter() throws Exception {
        SwingUtilities.invokeAndWait(() -> PrinterInterfaceImage.print_interface.setPrinter("Back Printer"));
        assertEquals("Status: Printer Set", PrinterInterfaceImage.status.getText());
        lab.register("CHOSEN-1", photo(300, 200, Color.GREEN), "landscape");
        print("CHOSEN-1");
        assertTrue(page().getName().startsWith("Back Printer-"));

        // After an unknown name the status reads Printer Not Found, and the next job comes out on
        // Front Printer, the first name in stub.printers.
        SwingUtilities.invokeAndWait(() -> PrinterInterfaceImage.print_interface.setPrinter("No Such Printer"));
        assertEquals("Status: Printer Not Found!", PrinterInterfaceImage.status.getText());
        lab.register("CHOSEN-2", photo(300, 200, Color.GREEN), "landscape");
        print("CHOSEN-2");
        assertTrue(page().getName().startsWith("Front Printer-"));
    }

    /** Types the code, clicks Print and returns the messages shown; the folder holds only this job's pages. */
    private static List<String> print(String code) throws Exception {
        // Emptying the folder first lets page() demand exactly one file, the page of this job.
        for (File old : printed.listFiles()) {
            old.delete();
        }
        SwingUtilities.invokeAndWait(() -> PrinterInterfaceImage.serial.setText(code));
        return Gui.clickPrint();
    }

    private static File page() {
        File[] pages = printed.listFiles();
        assertEquals(1, pages.length);
        return pages[0];
    }

    private static byte[] photo(int width, int height, Color color) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }
}
