/*
 * Starts the program's window at most once and drives it through its real Swing components.
 * showing searches each window's component tree depth first for a showing component of a type,
 * matched by button text when text is given. clickPrint presses Print on the event thread and,
 * from the test thread, closes each JOptionPane the press opens until the press returns.
 */
package TorbeVik;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Test helper: starts the program once and works its window as a user would. */
class Gui {
    static void start() {
        // Once main has set window, later calls skip it, so test classes sharing one JVM share one
        // window.
        if (PrinterInterfaceImage.window == null) {
            PrinterInterfaceImage.main(new String[0]);
        }
    }

    /** The first showing component of the type (a button or menu item with that text) in any window. */
    static <T extends Component> T showing(Class<T> type, String text) {
        for (Window w : Window.getWindows()) {
            T found = find(w, type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends Component> T find(Container root, Class<T> type, String text) {
        for (Component c : root.getComponents()) {
            // A non-null text needs a type that is an AbstractButton, or the cast throws
            // ClassCastException; the dialog search passes null.
            if (type.isInstance(c) && c.isShowing() && (text == null || text.equals(((AbstractButton) c).getText()))) {
                return type.cast(c);
            }
            T found = c instanceof Container ? find((Container) c, type, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks Print and closes each message dialog it opens; returns their messages. */
    static List<String> clickPrint() throws Exception {
        JButton print_button = showing(JButton.class, "Print");
        CountDownLatch done = new CountDownLatch(1);
        // A modal dialog opened by doClick blocks it on the event thread until closed, so the
        // latch falls only after the loop below has disposed every dialog.
        SwingUtilities.invokeLater(() -> {
            print_button.doClick();
            done.countDown();
        });
        List<String> messages = new ArrayList<String>();
        long end = System.currentTimeMillis() + 30000;
        while (!done.await(100, TimeUnit.MILLISECONDS)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Print did not finish");
            }
            JOptionPane pane = showing(JOptionPane.class, null);
            if (pane != null) {
                messages.add(String.valueOf(pane.getMessage()));
                SwingUtilities.invokeAndWait(SwingUtilities.getWindowAncestor(pane)::dispose);
            }
        }
        return messages;
    }
}
