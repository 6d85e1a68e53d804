// Stand-in for a printer (a device, not rebuilt): a Letter printer whose jobs become PNG pages,
// see StandInPrintJob. Test and start classpath only.
package TorbeVik.stubs;

import java.util.ArrayList;
import java.util.List;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.event.PrintServiceAttributeEvent;
import javax.print.event.PrintServiceAttributeListener;

public class StandInPrinter implements PrintService {
    private static final DocFlavor[] FLAVORS = {DocFlavor.SERVICE_FORMATTED.PAGEABLE, DocFlavor.SERVICE_FORMATTED.PRINTABLE};
    private final String name;
    private final List<PrintServiceAttributeListener> listeners = new ArrayList<PrintServiceAttributeListener>();

    public StandInPrinter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DocPrintJob createPrintJob() {
        return new StandInPrintJob(this);
    }

    /** Tells the listeners the printer's new state. */
    void tell(PrintServiceAttribute attribute) {
        PrintServiceAttributeEvent event = new PrintServiceAttributeEvent(this, new HashPrintServiceAttributeSet(attribute));
        for (PrintServiceAttributeListener listener : new ArrayList<PrintServiceAttributeListener>(listeners)) {
            listener.attributeUpdate(event);
        }
    }

    public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
        listeners.add(listener);
    }

    public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
        listeners.remove(listener);
    }

    public PrintServiceAttributeSet getAttributes() {
        return new HashPrintServiceAttributeSet();
    }

    public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
        // Gives null for every category, even QueuedJobCount, which tell does report to listeners;
        // a real service gives the values of the attributes it supports.
        return null;
    }

    public DocFlavor[] getSupportedDocFlavors() {
        return FLAVORS.clone();
    }

    public boolean isDocFlavorSupported(DocFlavor flavor) {
        return FLAVORS[0].equals(flavor) || FLAVORS[1].equals(flavor);
    }

    public Class<?>[] getSupportedAttributeCategories() {
        return new Class<?>[] {Media.class, MediaPrintableArea.class};
    }

    public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
        return category == Media.class || category == MediaPrintableArea.class;
    }

    public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
        Object[] values = (Object[]) getSupportedAttributeValues(category, null, null);
        return values == null ? null : values[0];
    }

    public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes) {
        if (category == Media.class) {
            return new Media[] {MediaSizeName.NA_LETTER};
        }
        if (category == MediaPrintableArea.class) {
            return new MediaPrintableArea[] {new MediaPrintableArea(0.25f, 0.25f, 8.0f, 10.5f, MediaPrintableArea.INCH)};
        }
        return null;
    }

    public boolean isAttributeValueSupported(Attribute attribute, DocFlavor flavor, AttributeSet attributes) {
        // Accepts any value of a supported category, such as an A4 Media though only Letter is
        // offered, and ignores the flavor; a real service checks the value itself.
        return isAttributeCategorySupported(attribute.getCategory());
    }

    public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
        return null;
    }

    public ServiceUIFactory getServiceUIFactory() {
        return null;
    }
}
