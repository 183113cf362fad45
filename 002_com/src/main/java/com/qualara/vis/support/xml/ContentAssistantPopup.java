/*
 * Shows a popup menu whose items are narrowed to those whose text starts with what the user types.
 * Items passed to add are also kept in a separate list. Each key press updates the prefix and
 * calls refresh, which sorts that list by text, shows the prefix in the input field at the top,
 * and rebuilds the visible items from the matches. show calls refresh first, so the filter applies
 * when the menu opens.
 */
package com.qualara.vis.support.xml;

import com.qualara.vis.util.Copyright;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.event.MenuKeyEvent;
import javax.swing.event.MenuKeyListener;

/**
* Auto slide pop up menu for content assistant.
*/
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class ContentAssistantPopup extends AutoSlidePopupMenu {

    /**
     * Holds every non-null item given to add, sorted by text after each refresh; the visible list
     * is rebuilt from it, so items that are filtered out are not lost.
     */
    private List<JMenuItem> sorted = null;
    /**
     * Starts empty, so every item matches until a key is typed.
     */
    private String prefix = "";
    private JTextField inputField = new JTextField();

    public ContentAssistantPopup() {
        super();
        sorted = new ArrayList<JMenuItem>();
        this.setFirst(inputField);   
        inputField.setPreferredSize(new Dimension(100,20));     
        inputField.setBackground(this.getBackground());
        this.addMenuKeyListener(new MenuKeyListener() {
    
            @Override
            public void menuKeyPressed(MenuKeyEvent event) {         
                char keyChar = event.getKeyChar();
                // Tab is rewritten to Enter and processed again, so it acts like Enter.
                if ( event.getKeyCode() == KeyEvent.VK_TAB) {
                    event.setKeyCode(KeyEvent.VK_ENTER);
                    processKeyEvent(event);
                }else if ( event.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                    // This check stops substring from getting -1 when the prefix is already empty.
                    if(prefix.length() > 0) {
                        prefix = prefix.substring(0, prefix.length()-1);
                        refresh();
                    }
                }else if ( event.getKeyCode()== KeyEvent.VK_ESCAPE) {
                    ContentAssistantPopup.this.setVisible(false);
                }else if(Character.isJavaIdentifierPart(keyChar)){
                    prefix += String.valueOf(keyChar);
                    refresh();
                }
            }
        
            @Override
            public void menuKeyReleased(MenuKeyEvent event) {
            }
        
            @Override
            public void menuKeyTyped(MenuKeyEvent event) {
            }    
        });        
    }
    
    @Override
    public JMenuItem add(JMenuItem item) {
        if(item != null) {
            sorted.add(item);
        }
        return super.add(item);
    }
    
    @Override
    public void show(Component invoker, int x, int y) {
        refresh();
        super.show(invoker, x, y);
    }
    
    private void refresh() {
        Collections.sort(sorted, new JMenuItemComparator());
        inputField.setText(prefix);
        clearItemList();
        for(JMenuItem item : sorted ){
              // The match is case-sensitive, so the prefix "ab" does not match "Abc"; item text is
              // assumed to be non-null.
              if(item.getText().startsWith(prefix)) {
                  addtoItemList(item);
              }
        }
        resetStartIndex();
        paint();
    }
    
    class JMenuItemComparator implements Comparator<JMenuItem> {
        @Override
        public int compare(JMenuItem first, JMenuItem second) {            
            // Plain String order, so uppercase text sorts before lowercase.
            return first.getText().compareTo(second.getText());
        }
        
    }
}
