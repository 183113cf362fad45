// Event handlers for the VML written by VMLProcessor. The page defines vizml_highlightFillColor,
// vizml_highlightStrokeColor and vizml_highlightStrokeWidth before this script.
// Each default handler is called with the shape (when "passThis" is set) and the event value.

var vizml_highlighted = null;
var vizml_savedFillColor = null;
var vizml_savedStrokeColor = null;
var vizml_savedStrokeWeight = null;

// Highlights the shape with the given id, putting back the one highlighted before.
function vizml_highlight(id) {
  vizml_unhighlight();
  var shape = document.getElementById(id);
  if (shape == null) {
    return;
  }
  vizml_highlighted = shape;
  vizml_savedFillColor = shape.fillcolor;
  vizml_savedStrokeColor = shape.strokecolor;
  vizml_savedStrokeWeight = shape.strokeweight;
  shape.fillcolor = vizml_highlightFillColor;
  shape.strokecolor = vizml_highlightStrokeColor;
  shape.strokeweight = vizml_highlightStrokeWidth;
}

// Puts back the colors of the highlighted shape.
function vizml_unhighlight() {
  var shape = vizml_highlighted;
  if (shape == null) {
    return;
  }
  shape.fillcolor = vizml_savedFillColor;
  shape.strokecolor = vizml_savedStrokeColor;
  shape.strokeweight = vizml_savedStrokeWeight;
  vizml_highlighted = null;
}

// The value is the last argument, whether or not the shape is passed first.
function vizml_value(args) {
  return args[args.length - 1];
}

// A click follows the link given as the value.
function vizml_onClick() {
  var link = vizml_value(arguments);
  if (link != null && link != "") {
    window.location.href = link;
  }
}

// Pointing at a shape highlights the shape with the same link id.
function vizml_onMouseOver() {
  vizml_highlight("link_" + vizml_value(arguments));
}

function vizml_onMouseOut() {
  vizml_unhighlight();
}

function vizml_onMouseDown() {
}

function vizml_onMouseUp() {
}
