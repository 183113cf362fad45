package com.qualara.vis.support.xml;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.event.MenuKeyEvent;
import javax.swing.event.MenuKeyListener;

/**
 * 
 * This class extends JPopupMenu and enables "scroll" on JMenuItem.  
 *
 */
public class AutoSlidePopupMenu extends JPopupMenu {
    /** List of JMenuItem that used to store all menu items. */
    private List<JMenuItem> menuItems = new ArrayList<JMenuItem>();
    
    /** List of JMenuItem that refer to currently displayed menu items. */
    private List<JMenuItem> displayedMenuItems = new ArrayList<JMenuItem>();
    
    /** Boolean that indicates whether menu items need to be scrolled. */
    private boolean needSlide = false;
    
    /** Index of first item that is to be displayed. */
    private int startIndex = 0;
    
    /** Index of the item after the last displayed one. */
    private int currentIndex;
    
    /** The component to be displayed as the header. */
    private JComponent first;
    
    /**
     * Constructor method.
     */
    public AutoSlidePopupMenu() {
        super();

        /** Add key listener in order to enable scrolling when using cursor keys. */
        this.addMenuKeyListener(new MenuKeyListener() {

            public void menuKeyPressed(MenuKeyEvent e) {
                /** Get selected path. */
                MenuElement[] selectPath = e.getMenuSelectionManager().getSelectedPath();

                // Index 1 of the path is the selected item under this popup; shorter paths have no
                // item selected.
                if (selectPath.length < 2) {
                    return;
                }
                
                int index = menuItems.indexOf(selectPath[1]);
                int index2 = displayedMenuItems.indexOf(selectPath[1]);
                
                if (e.getKeyCode() == KeyEvent.VK_UP) {
                    // Scrolling only happens when the selection is at the edge of the visible
                    // window, and it stops at the ends of the full list.
                    if (index2 == 0) {
                        if (index == 0) {
                            e.consume();
                        } else {
                            moveUp();
                        }
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                    if (index2 == displayedMenuItems.size() - 1) {
                        if (index == menuItems.size() - 1) {
                            e.consume();
                        } else {
                            moveDown();
                        }
                    }
                }
                
                // The path is restored because paint removes and re-adds the items, which would
                // otherwise lose the selection.
                e.getMenuSelectionManager().setSelectedPath(selectPath);
            }

            public void menuKeyReleased(MenuKeyEvent e) {
            }

            public void menuKeyTyped(MenuKeyEvent e) {
            }
        });
    }
    
    /**
     * Override "add" method in order to store menu item in list.
     */
    @Override
    public JMenuItem add(JMenuItem item) {
        // Every item is also recorded so that paint can rebuild the visible window from the full
        // list.
        menuItems.add(item);
        return super.add(item);
    }
    
    /**
     * Override "show" method in order to paint the popup menu.
     */
    @Override
    public void show(Component invoker, int x, int y) {
        paint();
        super.show(invoker, x, y);
    }
    
    /**
     * Reset the item list to an empty list.
     */
    protected void clearItemList() {
        menuItems.clear();
    }
    
    /**
     * Add an item to the item list.
     */
    protected void addtoItemList(JMenuItem item) {
        menuItems.add(item);
    }
    
    /**
     * Reset "startIndex" to 0.
     */
    protected void resetStartIndex() {
        startIndex = 0;
    }
    
    /**
     * Set "first".
     */
    protected void setFirst(JComponent first) {
        this.first = first;
    }

    /**
     * Paint the popup menu.
     */
    protected void paint() {
        // Once the full menu is too tall, needSlide stays true for the life of the menu.
        if (getPopupHeight() > getMaxHeight()) {
            needSlide = true;
        }
       
        removeAllItems();
        
        displayedMenuItems.clear();
        
        if (needSlide) {
            super.add(getUpperTriangle());
        }
        
        currentIndex = startIndex;
        
        // Items are added until the menu reaches the height limit, so the last one added may go
        // past it; currentIndex ends one past the last item shown.
        while (getPopupHeight() < getMaxHeight() && currentIndex < menuItems.size()) {
            JMenuItem item = menuItems.get(currentIndex++);
            displayedMenuItems.add(item);
            super.add(item);
        }
        
        if (needSlide) {
            super.add(getDownerTriangle());
        }
        
        if (first != null) {
            // The header goes at index 0, above the up arrow.
            super.add(first, 0);
        }
        
        // Hiding and showing again makes the popup resize to its new contents.
        setVisible(false);
        setVisible(true);
    }
    
    /**
     * Get the up triangle.
     */
    private JLabel getUpperTriangle() {
        final JLabel label = new TriangleButton(TriangleButton.DIRECTION.UP, new Dimension(60, 20));
        // At the top the arrow is disabled, and a click only repaints the popup.
        if (startIndex == 0) {
            label.setEnabled(false);
            label.addMouseListener(new MouseAdapter() {

                public void mouseClicked(MouseEvent e) {
                    AutoSlidePopupMenu.this.setVisible(false);
                    AutoSlidePopupMenu.this.setVisible(true);
                }
            });
        } else {            
            label.addMouseListener(new MouseAdapter() {

                public void mouseClicked(MouseEvent e) {
                    moveUp();
                    paint();
                }
            });
        }
        
        return label;
    }

    /**
     * Get the down triangle.
     */
    private JLabel getDownerTriangle() {
        final JLabel label = new TriangleButton(TriangleButton.DIRECTION.DOWN, new Dimension(60, 20));
        if (currentIndex >= menuItems.size()) {
            label.setEnabled(false);
            label.addMouseListener(new MouseAdapter() {

                public void mouseClicked(MouseEvent e) {
                    AutoSlidePopupMenu.this.setVisible(false);
                    AutoSlidePopupMenu.this.setVisible(true);
                }
            });

        } else {
            label.addMouseListener(new MouseAdapter() {

                public void mouseClicked(MouseEvent e) {
                    moveDown();
                    paint();
                }
            });
        }
        
        return label;
    }
    
    /**
     * Get the height of current popup menu.
     */
    private int getPopupHeight() {
        // updateUI is called so the preferred size reflects the components just added.
        updateUI();
        return getPreferredSize().height;
    }
    
    /**
     * Scroll up the menu items.
     */
    protected void moveUp() {
        if (startIndex > 0) {
            startIndex--;
            paint();
        }
    }
    
    /**
     * Scroll down the menu items.
     */
    protected void moveDown() {
        // Allows scrolling until the last item is at the top of the window.
        if (startIndex < menuItems.size() - 1) {
            startIndex++;
            paint();
        }
    }
    
    /**
     * Get the maximum height that popup menu can occupy.
     */
    private int getMaxHeight() {
        // Leaves 90 pixels of the screen height free.
        return Toolkit.getDefaultToolkit().getScreenSize().height - 90;
    }
    
    /**
     * Remove all items in popup menu.
     */
    private void removeAllItems() {
        removeAll();
        updateUI();
    }
}
