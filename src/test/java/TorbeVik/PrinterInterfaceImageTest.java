/*
 * Checks that main opens the program's window with its printer list, code field, Print button and
 * waiting status. It also checks that the code field's right-click menu pastes, selects and cuts
 * through the system clipboard. The window is shared with other test classes through Gui.start.
 */
package TorbeVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class PrinterInterfaceImageTest {
    @BeforeClass
    public static void start() {
        Gui.start();
    }

    @Test
    public void mainOpensTheWindow() {
        assertEquals("www.photolab.example", PrinterInterfaceImage.window.getTitle());
        assertTrue(PrinterInterfaceImage.window.isShowing());
        assertNotNull(Gui.showing(JComboBox.class, null));
        assertTrue(PrinterInterfaceImage.serial.isShowing());
        assertNotNull(Gui.showing(JButton.class, "Print"));
        assertEquals("Status: Waiting", PrinterInterfaceImage.status.getText());
    }

    @Test
    public void rightClickMenuPastesAndCuts() throws Exception {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        clipboard.setContents(new StringSelection("AB12-CD34"), null);
        // The menu is shown and its item clicked on the event thread, and invokeAndWait returns
        // only after that, so the field can be read afterwards.
        SwingUtilities.invokeAndWait(() -> {
            PrinterInterfaceImage.serial.setText("");
            rightClick();
            item("Paste").doClick();
        });
        assertEquals("AB12-CD34", PrinterInterfaceImage.serial.getText());

        clipboard.setContents(new StringSelection("other"), null);
        SwingUtilities.invokeAndWait(() -> {
            rightClick();
            item("Select All").doClick();
            rightClick();
            item("Cut").doClick();
        });
        // Select All then Cut empties the field and puts its text on the clipboard, replacing the
        // string "other" that was placed there.
        assertEquals("", PrinterInterfaceImage.serial.getText());
        assertEquals("AB12-CD34", clipboard.getData(DataFlavor.stringFlavor));
    }

    private static void rightClick() {
        // The true argument sets the flag that isPopupTrigger reports, so the menu opens whichever
        // button the platform itself uses for popups.
        PrinterInterfaceImage.serial.dispatchEvent(new MouseEvent(PrinterInterfaceImage.serial, MouseEvent.MOUSE_PRESSED,
                System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, 10, 10, 1, true, MouseEvent.BUTTON3));
    }

    private static JMenuItem item(String text) {
        JMenuItem item = Gui.showing(JMenuItem.class, text);
        assertNotNull("the menu shows " + text, item);
        return item;
    }
}
