/*
 * Defines the per-dimension queries that each domain component answers: categories, range, kind,
 * content equality, splitting by one label, and blending.
 */
package com.qualara.vis.model.algebra.domain;

import com.qualara.vis.util.Range;

import java.util.List;

abstract class DomainComponent {
  abstract List<String> getCategories();

  abstract Range getRange();

  abstract Kind getKind();

  abstract boolean equalContents(DomainComponent domain);

  abstract DomainComponent split(String splitCategory);

  abstract DomainComponent blend(DomainComponent rightDomain);
}
