/*
 * Opens an XML file read-only in a JTextPane backed by StyledXMLDocument, with the document's
 * popup menu shown on mouse events.
 */
package com.qualara.vis.support.xml;

import com.qualara.vis.support.util.PopupMouseListener;

import java.io.File;
import java.io.FileInputStream;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * A demo program that shows how to use 
 * StyledXMLDocument to render XML 
 */
public class BasicXMLViewer {

  public static void main(String[] args) throws Exception {
    JFrame frame = new JFrame("XML Viewer");
    StyledXMLDocument doc = new StyledXMLDocument();
    JTextPane area = new JTextPane(doc);
    JPopupMenu popupMenu = doc.getPopupMenu();
    area.add(popupMenu);
    area.addMouseListener(new PopupMouseListener(popupMenu, area));
    File file;
    // The first argument is used as the file path. Without one, a file chooser is shown, and
    // cancelling it exits with status -1.
    if (args.length > 0)
      file = new File(args[0]);
    else {
      JFileChooser chooser = new JFileChooser();
      if (chooser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION)
        System.exit(-1);
      file = chooser.getSelectedFile();
    }
    doc.setXML(new FileInputStream(file));
    // The document is filled first and then made read-only.
    area.setEditable(false);
    frame.getContentPane().add(new JScrollPane(area));
    frame.setSize(400, 500);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.setVisible(true);
  }
}
