// Stand-in for the machine's printers (a device, not rebuilt): a javax.print lookup whose printers
// are named by the system property stub.printers (names separated by commas). Test and start classpath only.
package TorbeVik.stubs;

import java.util.ArrayList;
import java.util.List;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;

public class StandInPrintServiceLookup extends PrintServiceLookup {
    public PrintService[] getPrintServices() {
        List<PrintService> printers = new ArrayList<PrintService>();
        for (String name : System.getProperty("stub.printers", "Stand-in Printer").split(",")) {
            printers.add(new StandInPrinter(name.trim()));
        }
        return printers.toArray(new PrintService[0]);
    }

    public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
        return getPrintServices();
    }

    public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
        return new MultiDocPrintService[0];
    }

    public PrintService getDefaultPrintService() {
        return getPrintServices()[0];
    }
}
