/*
 * Keeps a lazily loaded, process-wide list of bundles, newest first, stored as an XML file named
 * data.xml in the working directory. The static entry points delegate to a single instance. The
 * first access reads the file through read and extractBundles and falls back to an empty list.
 * Every addition rewrites the whole file through write and insertBundles. getHistory sorts that
 * same list and splits it into three age groups.
 */
package com.qualara.vis.autovis.state;

import com.qualara.vis.autovis.extractor.Bundle;
import com.qualara.vis.autovis.extractor.BundleType;
import com.qualara.vis.autovis.main.AutoVisMain;
import com.qualara.vis.util.XmlSerialization;
import com.qualara.vis.util.format.DateParser;
import com.qualara.vis.util.format.Format;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Keeps the list of known bundles and stores it in an XML data file.
 */
public class Knowledge {
  private static final String KNOWLEDGE_FILE = "data.xml";

  private static final Knowledge instance = new Knowledge();

  private final DateParser dateParser = new DateParser();

  private List<Bundle> knownBundles;
  private XmlSerialization serialization;

  /**
   * Sorts the shared list in place by Bundle's natural order, so the newest-first order from
   * addNewBundle holds only until the next insert. Bundles later than 24 hours ago go in the first
   * list, those later than one calendar month ago in the second, and the rest in the third; for
   * example, a bundle from ten days ago lands in the second.
   */
  public static List<Bundle>[] getHistory() {
    final List<Bundle> all = instance.getAllKnownBundles();
    Collections.sort(all);
    final List<Bundle> today = new LinkedList<Bundle>();
    final List<Bundle> lastWeek = new LinkedList<Bundle>();
    final List<Bundle> sooner = new LinkedList<Bundle>();
    final Calendar yesterday = Calendar.getInstance();
    yesterday.add(Calendar.DAY_OF_YEAR, -1);
    final Calendar lastMonth = Calendar.getInstance();
    lastMonth.add(Calendar.MONTH, -1);

    for (Bundle bundle : all) {
      if (bundle.getWhen().after(yesterday.getTime())) {
        today.add(bundle);
      } else if (bundle.getWhen().after(lastMonth.getTime())) {
        lastWeek.add(bundle);
      } else {
        sooner.add(bundle);
      }
    }
    // This is a raw generic array because Java cannot create arrays of a parameterized type; index
    // 0 holds the newest group.
    return new List[]{today, lastWeek, sooner};
  }

  public static void addBundle(Bundle bundle) {
    instance.addNewBundle(bundle);
  }

  /**
   * Loads knownBundles through getAllKnownBundles if it has not been loaded yet.
   */
  private void addNewBundle(Bundle bundle) {
    // replace an equivalent bundle, newest first
    for (Bundle check : getAllKnownBundles()) {
      // Calling getAllKnownBundles in the loop header makes knownBundles non-null before remove
      // and add. Only the first equivalent bundle is removed, and the break also ends the for-each
      // right after the removal, which would otherwise throw ConcurrentModificationException.
      if (check.equivalent(bundle)) {
        knownBundles.remove(check);
        break;
      }
    }
    // Inserting at index 0 keeps the newest bundle first, and the whole file is rewritten on every
    // addition.
    knownBundles.add(0, bundle);
    write();
  }

  public void write() {
    try {
      if (serialization == null) {
        serialization = new XmlSerialization();
      }
      Document document = serialization.makeDocument();
      Element knownBundlesLog = document.createElement("knownBundles");
      insertBundles(document, knownBundlesLog, knownBundles);
      document.appendChild(knownBundlesLog);
      // The relative path puts the file in the process's current working directory, replacing it
      // each time; any error is reported through AutoVisMain.showError rather than thrown.
      final FileWriter writer = new FileWriter(KNOWLEDGE_FILE);
      serialization.write(document, writer);
      writer.close();
    } catch (Exception e) {
      AutoVisMain.showError("Error writing data file", e);
    }
  }

  /**
   * getElementsByTagName matches bundle elements at any depth, in document order. An unknown type
   * name makes BundleType.valueOf throw, which read catches, so the whole file content is
   * discarded rather than one entry.
   */
  private List<Bundle> extractBundles(Document doc) {
    final NodeList nodes = doc.getElementsByTagName("bundle");
    final ArrayList<Bundle> result = new ArrayList<Bundle>(nodes.getLength());
    for (int i = 0; i < nodes.getLength(); i++) {
      final Element obj = (Element) nodes.item(i);
      final BundleType type = BundleType.valueOf(obj.getAttribute("type"));
      final String origin = obj.getAttribute("origin");
      final String name = obj.getAttribute("name");
      final Date when = dateParser.parse(obj.getAttribute("when"));
      result.add(new Bundle(name, type, origin, when));
    }
    return result;
  }

  /**
   * After this returns the field is non-null, which addNewBundle relies on for remove and add.
   */
  private List<Bundle> getAllKnownBundles() {
    if (knownBundles == null) {
      read();
    }
    if (knownBundles == null) {
      knownBundles = new LinkedList<Bundle>();
    }
    return knownBundles;
  }

  private void insertBundles(Document doc, Element root, List<Bundle> bundles) {
    for (Bundle bundle : bundles) {
      final Element tmp = doc.createElement("bundle");
      tmp.setAttribute("name", bundle.getName());
      tmp.setAttribute("type", bundle.getType().toString());
      tmp.setAttribute("origin", bundle.getOrigin());
      // The when attribute is written with Format.DATETIME_PARSER and read back through dateParser
      // in extractBundles, so the two formats must agree.
      tmp.setAttribute("when", Format.DATETIME_PARSER.format(bundle.getWhen()));
      root.appendChild(tmp);
    }
  }

  /**
   * A missing file and any read or parse failure both yield an empty list silently, unlike write,
   * which reports errors; the next write then replaces the unreadable file.
   */
  private void read() {
    final File readFile = new File(KNOWLEDGE_FILE);
    if (!readFile.exists()) {
      knownBundles = new LinkedList<Bundle>();
      return;
    }
    try {
      if (serialization == null) {
        serialization = new XmlSerialization();
      }
      knownBundles = extractBundles(serialization.parse(new FileReader(KNOWLEDGE_FILE)));
    } catch (Exception e) {
      knownBundles = new LinkedList<Bundle>();
    }
  }

}
