/*
 * Extends AcceptanceTestCase, so its test runs only while that base class's static run flag is
 * true.
 */
package com.qualara.vis.acceptancetest;

import com.qualara.vis.specification.data.DatabaseSourceSpecification;
import com.qualara.vis.template.Template;

public class DatabaseTest extends AcceptanceTestCase {

  private DatabaseSourceSpecification dataSpec;
  private Template template;

  public void test() {
  }

}
