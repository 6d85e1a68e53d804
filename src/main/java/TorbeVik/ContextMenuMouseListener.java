/*
 * Gives text components a right-click menu of Cut, Copy, Paste and Select All. The constructor
 * builds the single menu, and every action in it acts on text_component. showMenu points that
 * field at the clicked component just before showing the menu, so one listener can serve several
 * fields.
 */
package TorbeVik;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

/**
 * Shows a Cut / Copy / Paste / Select All menu on a right-click (the popup
 * trigger) over a text component, acting on that component.
 */
public class ContextMenuMouseListener extends MouseAdapter {
    private JPopupMenu popup = new JPopupMenu();
    /**
     * Null until the first popup trigger; the menu is shown only after showMenu sets this field,
     * so its actions find it set.
     */
    private JTextComponent text_component;

    public ContextMenuMouseListener() {
        popup.add(new AbstractAction("Cut") {
            public void actionPerformed(ActionEvent e) {
                text_component.cut();
            }
        });
        popup.add(new AbstractAction("Copy") {
            public void actionPerformed(ActionEvent e) {
                text_component.copy();
            }
        });
        popup.add(new AbstractAction("Paste") {
            public void actionPerformed(ActionEvent e) {
                text_component.paste();
            }
        });
        popup.addSeparator();
        popup.add(new AbstractAction("Select All") {
            public void actionPerformed(ActionEvent e) {
                text_component.selectAll();
            }
        });
    }

    /**
     * Press and release both go to showMenu because platforms differ on which of the two is the
     * popup trigger.
     */
    public void mousePressed(MouseEvent e) {
        showMenu(e);
    }

    public void mouseReleased(MouseEvent e) {
        showMenu(e);
    }

    private void showMenu(MouseEvent e) {
        if (e.isPopupTrigger() && e.getComponent() instanceof JTextComponent) {
            text_component = (JTextComponent) e.getComponent();
            text_component.requestFocus();
            popup.show(text_component, e.getX(), e.getY());
        }
    }
}
