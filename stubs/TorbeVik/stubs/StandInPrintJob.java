// Stand-in for a printer's job (a device, not rebuilt): renders each page of the document's Pageable
// on a white page-sized image and writes it as a PNG into the folder named by the system property
// stub.printer.dir (default "printed"). Test and start classpath only.
package TorbeVik.stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.print.Doc;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.QueuedJobCount;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;

public class StandInPrintJob implements DocPrintJob {
    private static final AtomicInteger job_numbers = new AtomicInteger();
    private final StandInPrinter printer;

    StandInPrintJob(StandInPrinter printer) {
        this.printer = printer;
    }

    public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException {
        printer.tell(new QueuedJobCount(1));
        int job_number = job_numbers.incrementAndGet();
        File dir = new File(System.getProperty("stub.printer.dir", "printed"));
        dir.mkdirs();
        try {
            Pageable pageable = (Pageable) doc.getPrintData();
            for (int i = 0; i < pageable.getNumberOfPages(); i++) {
                PageFormat format = pageable.getPageFormat(i);
                BufferedImage page = new BufferedImage((int) format.getWidth(), (int) format.getHeight(), BufferedImage.TYPE_INT_RGB);
                Graphics2D g = page.createGraphics();
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, page.getWidth(), page.getHeight());
                g.setColor(Color.BLACK);
                pageable.getPrintable(i).print(g, format, i);
                g.dispose();
                File file = new File(dir, printer.getName() + "-" + job_number + "-" + (i + 1) + ".png");
                ImageIO.write(page, "png", file);
                System.out.println("Stand-in printer wrote " + file);
            }
        } catch (PrinterException | IOException e) {
            throw new PrintException(e);
        }
        printer.tell(new QueuedJobCount(0));
    }

    public PrintService getPrintService() {
        return printer;
    }

    /**
     * Gives null, unlike a real print job, which returns its set of job attributes.
     */
    public PrintJobAttributeSet getAttributes() {
        return null;
    }

    /**
     * Listeners are dropped, so none hears of the job's progress or end, unlike a real job, which
     * sends them events such as completion or failure.
     */
    public void addPrintJobListener(PrintJobListener listener) {
    }

    public void removePrintJobListener(PrintJobListener listener) {
    }

    public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes) {
    }

    public void removePrintJobAttributeListener(PrintJobAttributeListener listener) {
    }
}
