/*
 * Reads a config file that lists region files, parses each file into a region with binding sites
 * and features, and draws the regions as a scrollable stack of horizontal tracks in a Processing
 * window. Legends, an alignment selector, a color picker and two drop-down lists sit around the
 * tracks. setup loads the data and builds the fonts before the RegionViewer, because its
 * constructor measures the region and type tags and its legend height sets the minimum window
 * height. The sketch's input callbacks clip the pointer to the viewer rectangle and pass
 * view-relative coordinates to RegionViewer. RegionViewer keeps all roll-over, press and scroll
 * state in its own fields and reads that state back in render. The region list, the type list, the
 * display order and the fonts are fields of the sketch that every inner class reads.
 */
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import processing.core.PApplet;
import processing.core.PFont;

public class inSite extends PApplet {
 
  /**
   * Current drawable size of the sketch. setup and the resize listener write it, and setDimensions
   * turns it into the viewer's size.
   */
  int _w, _h;
  
  
  /**
   * Smallest size allowed. setup sets these only after the viewer exists, because _min_h depends
   * on the viewer's legend height.
   */
  int _min_w, _min_h;
  
  /**
   * Orders binding sites longest first, because it compares rB to rA. Region.sortBindingSites uses
   * it, so longer sites are drawn first and shorter ones end up on top. The hit test in
   * overBindingSiteOrFeature scans from the end of the list, so the shorter, topmost site wins.
   */
  public class BindingSiteLengthComparator implements Comparator<BindingSite> {
    public int compare (BindingSite rA, BindingSite rB) {
      return (Long.valueOf(rB._len).compareTo(rA._len));
    }
  }
  
  /**
   * Orders binding sites by strength, strongest first, because the arguments are compared in
   * reverse.
   */
  public class BindingSiteStrengthComparator implements Comparator<BindingSite> {
    public int compare (BindingSite rA, BindingSite rB) {
      return (Float.valueOf(rB._strength).compareTo(rA._strength));
    }
  }
  
  /**
   * Set by the P key. draw records exactly one frame to a PDF and then clears the flag, so each
   * key press writes one file.
   */
  boolean _print_pdf = false;
  /**
   * Numbers the PDF files. nf pads it to two digits: the first file is output_00.pdf and the next
   * output_01.pdf, and from 100 on the name grows to three digits.
   */
  int _pdf_counter = 0;
  
  RegionViewer _region_view;
  /**
   * Top-left corner of the viewer in sketch pixels. setDimensions sets both coordinates to
   * WINDOW_BORDER_WIDTH, and every mouse handler subtracts it to get view coordinates.
   */
  int[] _region_view_origin;
  int _region_view_width;
  int _region_view_height;
  
  /**
   * Data and fonts come first because the RegionViewer constructor loops over _regions and
   * _binding_site_types and measures them with these fonts.
   */
  public void setup () {
    
    // Starts from the screen size, less 40 pixels of height, then caps the result at 1200 by 200.
    // The minimums computed below can raise it again.
    _w = displayWidth;
    _h = displayHeight - 40;
    
    _w = min(_w, 1200);
    _h = min(_h, 200);
    
    // Must run before the RegionViewer is built, since that constructor reads _regions,
    // _binding_site_types and both label strings.
    readConfigFile("config.txt");
    
    println("Generating fonts...");
    // textWidth in the RegionViewer constructor needs these fonts, so they are created before the
    // viewer.
    _pixel_font_8 = createFont("PFTempestaSeven", 8, false);
    _pixel_font_8b = createFont("PFTempestaSeven-Bold", 8, false);
    _verdana_font_12 = createFont("Verdana", 12, true);
    _verdana_font_16 = createFont("Verdana", 16, true);
    _verdana_font_30 = createFont("Verdana", 30, true);
    
    // The constructor computes _total_legend_h, which the minimum height on the next lines depends
    // on.
    _region_view = new RegionViewer();
    _region_view_origin = new int[2];
    
    _min_w = 350;
    // The minimum height fits the whole right-hand legend column plus the border above and below
    // it.
    _min_h = _region_view._total_legend_h + WINDOW_BORDER_WIDTH * 2;
    
    _w = max(_w, _min_w);
    _h = max(_h, _min_h);
    // The viewer gets its layout before size opens the window, so the first draw already has valid
    // origins and scroll values.
    setDimensions();
    size(_w, _h);
    frame.setResizable(true);
    frame.addComponentListener(new ComponentAdapter()
    {  
        public void componentResized(ComponentEvent evt) {
          if(evt.getSource() == frame){
            // On a resize the frame is held to at least twice _min_w wide and _min_h plus 22 tall.
            // For example, a frame dragged to 500 wide is set back to 700 when _min_w is 350.
            _w = max(frame.getWidth(), _min_w * 2);
            _h = max(frame.getHeight(), _min_h + 22);
            frame.setSize(_w, _h);
            // The 22 pixels added above are taken off after setSize, so _h is the drawable height
            // rather than the outer frame height.
            _h = _h - 22;
            setDimensions();
          }
        }
   });
    
  }
  
  
  /**
   * Places the viewer inside a WINDOW_BORDER_WIDTH margin on every side and passes the inner size
   * on. With _w at 1200 the viewer is 1140 wide. Must be called again after any change to _w or
   * _h.
   */
  public void setDimensions()
  {
    _region_view_origin[0] = WINDOW_BORDER_WIDTH;
    _region_view_origin[1] = WINDOW_BORDER_WIDTH;
    
    _region_view_width = _w - WINDOW_BORDER_WIDTH * 2;
    _region_view_height = _h - WINDOW_BORDER_WIDTH * 2;
    
    _region_view.setDimensions(_region_view_width, _region_view_height);
  }
  
  
  
  public void draw() {
    // beginRecord mirrors this frame's drawing into a numbered PDF. The matching endRecord below
    // closes the file once the frame is complete.
    if(_print_pdf)
      beginRecord("processing.pdf.PGraphicsPDF", "output_" + nf(_pdf_counter++, 2)+ ".pdf");
    background(BACKGROUND_COLOR);
    
    // All viewer drawing uses view-local coordinates, so the origin is shifted in before render
    // and restored afterwards.
    pushMatrix();
    translate(_region_view_origin[0], _region_view_origin[1]);
    _region_view.render();
    popMatrix();
    
    
    if(_print_pdf)
    {
      _print_pdf = false;
      endRecord();
    }
  }
  
  
  public void keyPressed() {
    // Only a capital P starts a recording. The arrow keys move a right-click-highlighted drop-box
    // entry up or down in its list.
    if(key == 'P')
      _print_pdf = true;
    else if(key == CODED)
    {
      if(keyCode == UP)
        _region_view.upKeyPressed();
      else if(keyCode == DOWN)
        _region_view.downKeyPressed();
    }
  }
  
  
  public void mouseMoved()
  {
    // These flags are cleared before the bounds check, so moving off the viewer drops any
    // highlight. mouseMovedInView clears the rest when the pointer is inside.
    _region_view._feature_rolled_over = false;
    _region_view._binding_site_rolled_over = false;
    _region_view._binding_site_type_rolled_over = false;
    
    // Both edges are inclusive. Only inside this rectangle does the viewer see the move, in
    // coordinates relative to its origin.
    if(mouseX >= _region_view_origin[0] && mouseX <= _region_view_origin[0] + _region_view_width && mouseY >= _region_view_origin[1] && mouseY <= _region_view_origin[1] + _region_view_height)
    {
      _region_view.mouseMovedInView(mouseX - _region_view_origin[0], mouseY - _region_view_origin[1]);
    }
  }
  
  public void mousePressed()
  {
    if(mouseX >= _region_view_origin[0] && mouseX <= _region_view_origin[0] + _region_view_width && mouseY >= _region_view_origin[1] && mouseY <= _region_view_origin[1] + _region_view_height)
    {
      // The right button is passed on as a flag. Drop boxes use it to highlight an entry for
      // arrow-key reordering instead of toggling it.
      _region_view.mousePressedInView(mouseX - _region_view_origin[0], mouseY - _region_view_origin[1], (mouseButton == RIGHT) );
      
    }
  }
  
  public void mouseReleased()
  {
    // Releases outside the viewer are not forwarded. Any press state set in mousePressedInView
    // then stays until the next press clears it.
    if(mouseX >= _region_view_origin[0] && mouseX <= _region_view_origin[0] + _region_view_width && mouseY >= _region_view_origin[1] && mouseY <= _region_view_origin[1] + _region_view_height)
    {
      _region_view.mouseReleasedInView(mouseX - _region_view_origin[0], mouseY - _region_view_origin[1]);
    }
  }
  
  public void mouseDragged()
  {
    // Drags outside the viewer are not forwarded, so the scroll bar stops following the pointer
    // while it is outside.
    if(mouseX >= _region_view_origin[0] && mouseX <= _region_view_origin[0] + _region_view_width && mouseY >= _region_view_origin[1] && mouseY <= _region_view_origin[1] + _region_view_height)
    {
      _region_view.mouseDraggedInView(mouseX - _region_view_origin[0], mouseY - _region_view_origin[1]);
    }
  }
  
  // Colors
  public final int BACKGROUND_COLOR = color(255);
  public final int LABEL_COLOR = color(100);
  public final int DROP_DOWN_FILL_COLOR = color(100);
  /**
   * Opaque ARGB value written as hex, the same as the first palette entry.
   */
  public final int DROP_DOWN_PRESSED_LINE_COLOR = 0xFF1F78B4;
  public final int DROPBOX_FILL_COLOR = color(255);
  public final int DROPBOX_LINE_COLOR = color(100);
  public final int DROPBOX_TEXT_COLOR = color(100);
  public final int SPATIAL_BOX_COLOR = color(215);
  public final int REGION_VIEW_OUTLINE_COLOR = color(220);
  public final int SCROLL_BAR_HIGHLIGHT_COLOR = color(0);
  public final int REGION_LINE_COLOR = color(100);
  public final int SCALE_BAR_COLOR = color(100);
  public final int REGION_MAX_VALUE_LINE_COLOR = color(235);
  public final int REGION_HALF_VALUE_LINE_COLOR = color(255);
  /**
   * Index 0 fills the upper half of each region's value band and index 1 fills the lower half. The
   * bar-height legend uses the same pair.
   */
  public final int[] REGION_MAX_VALUE_BAND_COLORS = { color(235), color(235) };
  public final int REGION_TAG_TEXT_COLOR = color(100);
  
  /**
   * Binding-site outlines reuse the band color, so an outline only shows where a site overlaps
   * another site.
   */
  public final int BINDING_SITE_OUTLINE_COLOR = REGION_MAX_VALUE_BAND_COLORS[0];
  public final int BINDING_SITE_FILL_COLOR = color(230);
  public final int ROLLED_OVER_BINDING_SITE_LINE_COLOR = color(0);
  /**
   * White at alpha 170, so the tracks stay partly visible behind the roll-over text box.
   */
  public final int ROLL_OVER_TEXT_BOX_COLOR = color(255,170);
  public final int ROLL_OVER_TEXT_BOX_TEXT_COLOR = color(ROLLED_OVER_BINDING_SITE_LINE_COLOR);
  
  public final int FEATURE_LINE_COLOR = color(175);
  public final int ROLLED_OVER_FEATURE_LINE_COLOR = color(ROLLED_OVER_BINDING_SITE_LINE_COLOR);
  
  public final int ALIGNMENT_SELECTOR_LINE_COLOR = color(100);
  public final int ALIGNMENT_SELECTOR_FILL_COLOR = color(255);
  public final int ALIGNMENT_SELECTOR_SELECTED_FILL_COLOR = color(220);
  
  public final int BINDING_SITE_LEGEND_LINE_COLOR = color(200);
  public final int BINDING_SITE_LEGEND_TEXT_COLOR = color(100);
  public final int BINDING_SITE_LEGEND_BOX_LINE_COLOR = color(170);

  /**
   * Ten opaque ARGB entries. The color picker draws the first half and the second half as two runs
   * of five, side by side or on two rows.
   */
  public final int[] SITE_COLOR = 
  {
    0xFF1F78B4,
    0xFF33A02C,
    0xFFE31A1C,
    0xFFFF7F00,
    0xFF6A3D9A,
    0xFFA6CEE3,
    0xFFB2DF8A,
    0xFFFB9A99,
    0xFFFDBF6F,
    0xFFCAB2D6,
  };
  
  /**
   * Marks a type as uncolored. render draws such sites in its first pass, siteLegendPressed will
   * not let them be dragged, and the clear button resets every type to it.
   */
  public final int DEFAULT_COLOR = color(210);
  
  public final int COLOR_PICKER_BUTTON_FILL_COLOR = color(255);
  public final int COLOR_PICKER_BUTTON_SELECTED_FILL_COLOR = color(220);
  public final int COLOR_PICKER_LINE_COLOR = color(100);
  public final int COLOR_PICKER_BUTTON_TEXT_COLOR = color(100);
  public final int COLOR_PICKER_SELECTED_LINE_COLOR = color(0);
  
  /**
   * Text and check-mark color for a drop-box entry highlighted with a right click.
   */
  public final int HIGHLIGHTED_COLOR = 0xFFE31A1C;

  
  
    
  // Drawing parameters
  public static final int WINDOW_BORDER_WIDTH = 30;
  
  public static final int DROP_DOWN_BOX_W = 8;
  public static final int DROP_DOWN_BOX_OFFSET = 4;
  
  
  public static final int DROPBOX_BORDER = 5;
  public static final int DROPBOX_LINE_H = 8;
  public static final int DROPBOX_LINE_OFFSET = 6;
  
  public static final int DROPBOX_RADIO_BUTTON_W = 6;
  public static final int DROPBOX_RADIO_BUTTON_OFFSET = 4;
  
  /**
   * Each shown region takes one slot of REGION_HEIGHT plus REGION_OFFSET, 50 pixels. The scroll
   * math in render and the hit test in overBindingSiteOrFeature both divide by this slot size.
   */
  public static final int REGION_HEIGHT = 40;
  public static final int REGION_OFFSET = 10;
  public static final int REGION_SCROLLBAR_OFFSET = 20;
  public static final int REGION_SCROLLBAR_W = 8;
  /**
   * Sites and features narrower than this after scaling are widened to it, so they stay visible
   * and can still be hit at low zoom.
   */
  public static final int BINDING_SITE_MIN_WIDTH = 2;
  /**
   * Height of a site at its type's maximum strength. Strengths are scaled linearly between the
   * type's minimum and maximum into 0 to 30 pixels.
   */
  public static final int BINDING_SITE_HEIGHT = 30;
  
  
  /**
   * Depth of the feature bracket drawn under a region's baseline. The pixels below the bars in
   * each slot are the hover area for features.
   */
  public static final int FEATURE_HEIGHT = 8;
  public static final int FEATURE_LINE_WEIGHT = 1;
  
  public static final int REGION_TAG_OFFSET = 4;
  public static final int REGION_LINE_WEIGHT = 1;
  
  public static final int REGION_TAG_VERT_OFFSET = 6;
  
  public static final int SCALE_BAR_LINE_WEIGHT = 1;
  
  public static final int ROLLED_OVER_BINDING_SITE_LINE_WEIGHT = 1;
  public static final int ROLLED_OVER_FEATURE_LINE_WEIGHT = 1;

  public static final int SPATIAL_BOX_W = 20;
  public static final int SPATIAL_BOX_H = 12;
  
  public static final int SCALE_BAR_OFFSET = 15;
  public static final int SCALE_BAR_H = 9;
  
  public static final int ALIGNMENT_SELECTOR_BOX_W = 20;
  public static final int ALIGNMENT_SELECTOR_OFFSET = 20;
  
  public static final int BINDING_SITE_LEGEND_BOX_OFFSET = 5;
  public static final int BINDING_SITE_LEGEND_BORDER_W = 10;
  public static final int BINDING_SITE_LEGEND_BOX_W = 20;
  public static final int BINDING_SITE_LEGEND_BOX_H = 10;
  public static final int BINDING_SITE_LEGEND_TEXT_OFFSET = 16;
  /**
   * Gap of 40 pixels between the right end of the tracks and the legend column.
   */
  public static final int BINDING_SITE_LEGEND_OFFSET = REGION_OFFSET * 4;
  
  public static final int LEGEND_COLOR_PICKER_OFFSET = 10;
  public static final int COLOR_PICKER_BOX_W = 10;
  public static final int COLOR_PICKER_BOX_OFFSET = 3;
  /**
   * Instance fields initialize in source order, so SITE_COLOR is already filled in when this
   * length is read.
   */
  public final int NUM_SITE_COLORS = SITE_COLOR.length;
  public static final int COLOR_PICKER_BUTTON_OFFSET = 10;
  public static final int CLEAR_BUTTON_H = 12;
  
  
  /**
   * Alignment codes. The selector loop in render and overAlignmentSelector both assume they run 0
   * to 3 in this order, one 20-pixel box each.
   */
  public static final int REGION_ALIGNMENT_LEFT = 0;
  public static final int REGION_ALIGNMENT_CENTER = 1;
  public static final int REGION_ALIGNMENT_RIGHT = 2;
  public static final int REGION_ALIGNMENT_STRETCH = 3;
  
  // Renders the regions, legends and controls and handles their mouse input.
  class RegionViewer {
    /**
     * Viewer size, set by setDimensions.
     */
    int _width;
    int _height;
    
    /**
     * The selector is 80 wide, four 20-pixel slots.
     */
    int _alignment_selector_w, _alignment_selector_h;
    int[] _alignment_selector_origin = new int[2];
    int _site_legend_w, _site_legend_h;
    int[] _site_legend_origin = new int[2];
    int _spatial_legend_w, _spatial_legend_h;
    int[] _spatial_legend_origin = new int[2];
    int _color_picker_w, _color_picker_h;
    int[] _color_picker_origin = new int[2];
    int _bar_height_w, _bar_height_h;
    int[] _bar_height_origin = new int[2];
    
    /**
     * _regions_view_w and _regions_view_h are the visible track area. _regions_h is the total
     * height of all shown slots, and scrolling turns on when it exceeds _regions_view_h.
     */
    int _regions_view_w, _regions_view_h;
    int _regions_w, _regions_h;
    int[] _regions_origin = new int[2];
    
    
    /**
     * One of the REGION_ALIGNMENT_ codes, set by overAlignmentSelector.
     */
    int _region_alignment;
    /**
     * Width of the tag column left of the tracks. After the constructor it also fits the region
     * label and its drop-down arrow.
     */
    int _region_tag_max_width;
    int _binding_site_type_tag_max_width;
    /**
     * Lengths of the five short lines in each selector icon, in the pattern 10, 6, 8, 6, 10.
     */
    int[] _alignment_selector_line_w;
    int _max_alignment_selector_line_w;
    /**
     * True when the whole palette fits across the legend width; otherwise the second half goes on
     * a second row.
     */
    boolean _color_picker_one_row;
    
    // Binding site legend and roll over state.
    int _num_active_binding_sites;
    /**
     * At most one of these is true after a move. _rolled_over_region is an index into _regions and
     * _rolled_over_binding_site is an index into that region's site list.
     */
    boolean _binding_site_rolled_over, _feature_rolled_over;
    int _rolled_over_binding_site, _rolled_over_feature, _rolled_over_region;
    
    // Color picker.
    boolean _color_selected, _legend_site_color_selected, _clear_button_selected;
    /**
     * _selected_color indexes SITE_COLOR. _selected_legend_site_color is a display position, which
     * goes through _binding_site_order to reach a type.
     */
    int _selected_color, _selected_legend_site_color;
    int[] _color_selected_box_offset = new int[2]; // Offset between mouse click and UL corner of color to be displayed.
    /**
     * Offset from the pointer to the top-left corner of a legend color box being dragged, so the
     * box keeps its grab point.
     */
    int[] _legend_site_color_box_offset = new int[2]; 
    /**
     * Where the dragged legend box started. legendSiteColorReleased measures how far the box moved
     * from here.
     */
    int[] _legend_site_color_box = new int[2]; 
    
    // Binding site types
    boolean _binding_site_type_rolled_over;
    /**
     * A display position, not a type number. Readers map it through _binding_site_order.
     */
    int _rolled_over_binding_site_type;
    
    // Genomic scale.
    int _scale_pixel_length;
    /**
     * Text printed next to the scale bar, chosen together with _scale_pixel_length in
     * setAlignmentAndScaleParameters.
     */
    String _scale_tag;
    
    // Legend drop down menu.
    boolean _site_types_dropdown_pressed, _site_types_dropped_down, _regions_dropdown_pressed, _regions_dropped_down;
    /**
     * The dropdown_pressed flags mean the current press hit a label, and the dropped_down flags
     * mean the list is open. A left click on an entry sets its dropbox_pressed flag, which toggles
     * the entry on release. A right click sets dropbox_highlighted instead, which enables
     * reordering with the arrow keys.
     */
    int _site_types_dropbox_w, _site_types_dropbox_h;
    int _regions_dropbox_w, _regions_dropbox_h;
    int[] _site_types_dropbox_origin = new int[2];
    int[] _regions_dropbox_origin = new int[2];
    boolean _site_types_dropdown_rolled_over, _regions_dropdown_rolled_over;
    /**
     * Display position of the entry under the pointer in each open drop box.
     */
    int _rolled_over_site_types_dropdown, _rolled_over_regions_dropdown;
    boolean _site_types_dropbox_pressed, _site_types_dropbox_highlighted, _regions_dropbox_pressed, _regions_dropbox_highlighted;
    /**
     * Display position of the entry last clicked in each drop box. The arrow keys move this entry.
     */
    int _pressed_site_types_dropbox, _pressed_regions_dropbox;
    
    
    // Vertical scroll bar parameters.
    int _total_legend_h;
    /**
     * _percent_regions_shown is the fraction of _regions_h that fits in the view.
     * _percent_regions_start is the fraction scrolled past the top. The bar's start and height are
     * in pixels of view height.
     */
    float _percent_regions_shown;
    float _percent_regions_start;
    int _y_scroll_bar_h, _y_scroll_bar_start;
    boolean _y_scroll_present;
    boolean _y_scroll_bar_rolled_over, _y_scroll_bar_pressed;
    /**
     * Pointer y at the previous drag event, so each drag moves the bar by the difference.
     */
    int _y_scroll_bar_pressed_y;
    
    
    RegionViewer ()
    {
      // Starts left-aligned with every roll-over, press and drop-down flag off.
      _region_alignment = REGION_ALIGNMENT_LEFT;
      
      _binding_site_type_rolled_over = false;
      _feature_rolled_over = false;
      _binding_site_rolled_over = false;
      
      _clear_button_selected = false;
      _legend_site_color_selected = false;
      _color_selected = false;
      
      _site_types_dropped_down = false;
      _site_types_dropdown_pressed = false;
      _regions_dropped_down = false;
      _regions_dropdown_pressed = false;
      
      _regions_dropdown_rolled_over = false;
      _site_types_dropdown_rolled_over = false;
      
      _regions_dropdown_pressed = false;
      _site_types_dropdown_pressed = false;
      _regions_dropbox_highlighted = false;
      _site_types_dropbox_highlighted = false;
      
      _alignment_selector_line_w = new int[5];
      // Widths for the five icon lines; _max_alignment_selector_line_w must equal the largest of
      // them.
      _alignment_selector_line_w[0] = _alignment_selector_line_w[4] = 10;
      _alignment_selector_line_w[1] = _alignment_selector_line_w[3] = 6;
      _alignment_selector_line_w[2] = 8;
      
      _max_alignment_selector_line_w = 10;
      
      // Set the width and height of the alignment selector.
      _alignment_selector_w = 80;
      _alignment_selector_h = ALIGNMENT_SELECTOR_BOX_W;
      
      
      // Determine the width of the longest region and binding site tag.
      _binding_site_type_tag_max_width = Integer.MIN_VALUE;
      // Starts at Integer.MIN_VALUE so the first measured width always wins the max.
      _region_tag_max_width = Integer.MIN_VALUE;
      textFont(_pixel_font_8b);
      for(int t=0; t<_binding_site_types.length; t++)
        _binding_site_type_tag_max_width = max(_binding_site_type_tag_max_width, (int)textWidth(_binding_site_types[t].tag()));
      for(int r=0; r<_regions.length; r++)
        _region_tag_max_width = max(_region_tag_max_width, (int)textWidth(_regions[r].tag()));
      
      // Set the width and height of the site types legend.
      _site_types_dropbox_w = DROPBOX_BORDER * 2 + DROPBOX_RADIO_BUTTON_W + DROPBOX_RADIO_BUTTON_OFFSET + _binding_site_type_tag_max_width;
      // Two borders plus one 14-pixel line per entry, less the trailing gap. For three types this
      // is 10 + 42 - 6 = 46.
      _site_types_dropbox_h = DROPBOX_BORDER * 2 + _binding_site_types.length * (DROPBOX_LINE_H + DROPBOX_LINE_OFFSET) - DROPBOX_LINE_OFFSET;
      _site_types_dropbox_origin[0] = _site_types_dropbox_origin[1] = 0;
      
      _site_legend_w = BINDING_SITE_LEGEND_BOX_OFFSET + BINDING_SITE_LEGEND_BORDER_W * 2 + BINDING_SITE_LEGEND_BOX_W + _binding_site_type_tag_max_width;      
      // The legend column is set to five box widths, 100 pixels.
      _site_legend_w = BINDING_SITE_LEGEND_BOX_W * 5;
      _spatial_legend_w = _site_legend_w;
      _bar_height_w = _site_legend_w;
      
      // Set the width and height of the regions legend.
      _regions_dropbox_w = DROPBOX_BORDER * 2 + DROPBOX_RADIO_BUTTON_W + DROPBOX_RADIO_BUTTON_OFFSET + _region_tag_max_width;
      // Same layout as the types drop box, one line per region.
      _regions_dropbox_h = DROPBOX_BORDER * 2 + _regions.length * (DROPBOX_LINE_H + DROPBOX_LINE_OFFSET) - DROPBOX_LINE_OFFSET;
      
      textFont(_verdana_font_12);
      // The tag column is widened to fit the region label plus the drop-down arrow, then 4 pixels
      // of padding are added. The regions drop box opens at the left edge of this column.
      _region_tag_max_width = max(_region_tag_max_width, (int)textWidth(_region_label) + DROP_DOWN_BOX_W + DROP_DOWN_BOX_OFFSET) + DROP_DOWN_BOX_OFFSET;
      _regions_dropbox_origin[0] = -_region_tag_max_width;
      _regions_dropbox_origin[1] = 0;
      
      _spatial_legend_h = _regions_dropbox_h + DROPBOX_BORDER;
      
      
      _bar_height_h = BINDING_SITE_HEIGHT;
                 
      // Color picker legend
      _color_picker_h = COLOR_PICKER_BOX_W + COLOR_PICKER_BUTTON_OFFSET + CLEAR_BUTTON_H;
      // Ten swatches of 10 with nine gaps of 3 give 130. That is more than the 100-wide legend, so
      // the branch below removes five swatches and gaps (65) and adds a second row: 65 wide and 45
      // tall.
      _color_picker_w = NUM_SITE_COLORS * COLOR_PICKER_BOX_W + (NUM_SITE_COLORS - 1) * COLOR_PICKER_BOX_OFFSET;
      _color_picker_one_row = true;
      if(_site_legend_w < _color_picker_w)
      {
        _color_picker_w -= NUM_SITE_COLORS/2 * COLOR_PICKER_BOX_W + (NUM_SITE_COLORS / 2) * COLOR_PICKER_BOX_OFFSET;
        _color_picker_one_row = false;
        _color_picker_h += COLOR_PICKER_BOX_W + COLOR_PICKER_BOX_OFFSET;
      }
          
      // The legend column stays 100 wide after the palette moves to two rows.
      _site_legend_w = max(_site_legend_w, _color_picker_w);
      
      
      
      // Tracks start one pixel left of the right edge of the tag column, and below the scale bar.
      _regions_origin[0] = _region_tag_max_width - 1;
      _regions_origin[1] = SCALE_BAR_OFFSET;
      
      _alignment_selector_origin[1] = _regions_origin[1] + 5;
      // The right column is stacked top to bottom: alignment selector, bar-height sample, site
      // legend, color picker. Each gap leaves room for a caption line and a label. With the
      // constants as given, the selector top is at 20, the bar-height sample at 96 and the site
      // legend at 182.
      _bar_height_origin[1] = _alignment_selector_origin[1] + _alignment_selector_h + ALIGNMENT_SELECTOR_OFFSET + CLEAR_BUTTON_H + DROP_DOWN_BOX_OFFSET + LEGEND_COLOR_PICKER_OFFSET * 2;
      _site_legend_origin[1] = _bar_height_origin[1] + _bar_height_h + LEGEND_COLOR_PICKER_OFFSET * 2 + CLEAR_BUTTON_H + DROP_DOWN_BOX_OFFSET + COLOR_PICKER_BUTTON_OFFSET * 2;
      
      
      _num_active_binding_sites = _binding_site_types.length;
      // With n types the height is 20 + 10n + 5(n - 1). Three types give 60, which puts the color
      // picker at 252 and the legend bottom at 297.
      _site_legend_h = BINDING_SITE_LEGEND_BORDER_W * 2 + _num_active_binding_sites * BINDING_SITE_LEGEND_BOX_H + (_num_active_binding_sites - 1) * BINDING_SITE_LEGEND_BOX_OFFSET;
      _spatial_legend_origin[1] = _site_legend_origin[1] + _site_legend_h + ALIGNMENT_SELECTOR_OFFSET + CLEAR_BUTTON_H + DROP_DOWN_BOX_OFFSET + COLOR_PICKER_BUTTON_OFFSET * 2 + _color_picker_h + LEGEND_COLOR_PICKER_OFFSET;
      
      _color_picker_origin[1] = _site_legend_origin[1] + _site_legend_h + LEGEND_COLOR_PICKER_OFFSET;
      
      // Recomputes the same height from the number of shown types. Every type starts shown, so the
      // values do not change here.
      computeLegendParameters();
      
      _total_legend_h = _color_picker_origin[1] + _color_picker_h;
      
      // _regions_view_h is still zero at this point, so the scroll values are provisional.
      // setDimensions runs computeYScrollBarDimensions again with the real view height.
      computeTotalRegionsHeight();
      _percent_regions_start = 0;
      _y_scroll_bar_start = 0;
      _y_scroll_bar_pressed = false;
      _y_scroll_bar_rolled_over = false;
    }
    
    
    /**
     * Each shown region adds a 50-pixel slot, and the gap after the last one is removed. Three
     * shown regions give 140; none gives 0. Must run again after any show flag changes, and it
     * recomputes the scroll bar.
     */
    public void computeTotalRegionsHeight()
    {
      _regions_h = 0;
      for(int r=0; r<_regions.length; r++)
      {
        if(_regions[r].show())
          _regions_h += REGION_HEIGHT + REGION_OFFSET;
      }
      if(_regions_h != 0)
        _regions_h -= REGION_OFFSET;
      
      computeYScrollBarDimensions();
    }
    
    /**
     * Example: _regions_h 500 in a 200-pixel view gives 0.4 shown and an 80-pixel bar. When
     * scrolling has just appeared, the view jumps to the top. If the bar would now run past the
     * bottom, it is pinned to the bottom: a start of 120 and a fraction of 0.6. Otherwise the bar
     * keeps its fractional position.
     */
    public void computeYScrollBarDimensions()
    {
      if(_regions_h > _regions_view_h)
      {
        _percent_regions_shown = (float)_regions_view_h / _regions_h;
        _y_scroll_bar_h = (int)(_percent_regions_shown * _regions_view_h);
        
        if(!_y_scroll_present)
        {
          _y_scroll_bar_start = 0;
          _percent_regions_start = 0;
        }
        else if(_percent_regions_shown + _percent_regions_start > 1)
        {
          _y_scroll_bar_start = _regions_view_h - _y_scroll_bar_h;
          _percent_regions_start = (float)_y_scroll_bar_start / _regions_view_h;
        }
        else
        {
          _y_scroll_bar_start = (int)(_percent_regions_start * _regions_view_h);
        }
       
        _y_scroll_present = true;
      }
      else
      {
        _percent_regions_start = 0;
        _percent_regions_shown = 1;
        _y_scroll_present = false;
      }
    }
    
    
    /**
     * Counts the shown types, resizes the site legend, and moves the color picker directly below
     * it. With no type shown, the height is 20 - 5 = 15. _spatial_legend_origin and
     * _total_legend_h are not updated here.
     */
    public void computeLegendParameters()
    {
      _num_active_binding_sites = 0;
      for(int t=0; t<_binding_site_types.length; t++)
        if(_binding_site_types[t].show())
          _num_active_binding_sites++;
      _site_legend_h = BINDING_SITE_LEGEND_BORDER_W * 2 + _num_active_binding_sites * BINDING_SITE_LEGEND_BOX_H + (_num_active_binding_sites - 1) * BINDING_SITE_LEGEND_BOX_OFFSET;
      _color_picker_origin[1] = _site_legend_origin[1] + _site_legend_h + LEGEND_COLOR_PICKER_OFFSET;
    }
    
    
    public void setDimensions(int w, int h)
    {
      _width = w;
      _height = h;
      
      // The legend column is right-aligned, as wide as the larger of legend and selector. With a
      // viewer 1140 wide and a 100-wide legend, it starts at x 1039.
      _site_legend_origin[0] = _spatial_legend_origin[0] = _alignment_selector_origin[0] = _bar_height_origin[0] = w - max(_site_legend_w, _alignment_selector_w) - 1;
      
      _color_picker_origin[0] = _site_legend_origin[0] + LEGEND_COLOR_PICKER_OFFSET;
      
      // The tracks fill the space between the tag column and the 40-pixel gap before the legend
      // column.
      _regions_w = _regions_view_w = _site_legend_origin[0] - BINDING_SITE_LEGEND_OFFSET - _regions_origin[0];
      _regions_view_h = h - _regions_origin[1];
            
      // The track width changed, so the pixel scales and render positions must be recomputed
      // before the scroll bar.
      setAlignmentAndScaleParameters();
      
      
      
      computeYScrollBarDimensions();
    }
    
    
    /**
     * Sets each region's pixel scale and horizontal render span for the current alignment and
     * picks the scale-bar length. The longest shown region always spans the full width.
     */
    public void setAlignmentAndScaleParameters()
    {
      determineMaxRegionLength();
      
      // To be used with REGION_ALIGNMENT_LEFT, REGION_ALIGNMENT_CENTER, and REGION_ALIGNMENT_RIGHT.
      float pixel_per_bp = (float)_regions_view_w / _regions_max_len;
      
      int unused_width;
      switch(_region_alignment)
      {
        case REGION_ALIGNMENT_LEFT:
          for(int r=0; r<_regions.length; r++)
          {
            _regions[r].pixelPerBP(pixel_per_bp);
            // Left: a 1000 bp region at 0.2 pixels per bp spans 0 to round(999 * 0.2) = 200.
            _regions[r].renderStartStop(0, round((_regions[r].len() - 1) * pixel_per_bp));
          }
          break;
          
        case REGION_ALIGNMENT_CENTER:
          for(int r=0; r<_regions.length; r++)
          {
            _regions[r].pixelPerBP(pixel_per_bp);
            // Center: 800 - 200 leaves 600 unused, so the region spans 300 to 499.
            unused_width = _regions_view_w - round(_regions[r].len() * pixel_per_bp);
            _regions[r].renderStartStop(unused_width/2, _regions_view_w - 1 - unused_width/2);
          }
          break;
        
        case REGION_ALIGNMENT_RIGHT:
          for(int r=0; r<_regions.length; r++)
          {
            _regions[r].pixelPerBP(pixel_per_bp);
            // Right: the same region spans 600 to 799.
            unused_width = _regions_view_w - round(_regions[r].len() * pixel_per_bp);
            _regions[r].renderStartStop(unused_width, _regions_view_w - 1);
          }
          break;
          
        case REGION_ALIGNMENT_STRETCH:
          for(int r=0; r<_regions.length; r++)
          {
            // Stretch gives every region its own scale, so each one fills the width. render draws
            // no scale bar in this mode.
            _regions[r].pixelPerBP((float)_regions_view_w / _regions[r].len());
            _regions[r].renderStartStop(0, _regions_view_w - 1);
          }
          break;        
      }
      
      
      
      // Set the genomic scale.
      long scale_len = 10000000;
      _scale_tag = "10 Mbp";
      // Picks the power of ten that the longest region is at most twenty times. For 4000 bp this
      // is 1 kbp, which at 0.2 pixels per bp draws a 200-pixel bar. Anything over 20 Mbp keeps the
      // 10 Mbp default.
      if(_regions_max_len <= 20)
      {
        scale_len = 1;
        _scale_tag = "1 bp";
      }
      else if(_regions_max_len <= 200)
      {
        scale_len = 10;
        _scale_tag = "10 bp";
      }
      else if(_regions_max_len <= 2000)
      {
        scale_len = 100;
        _scale_tag = "100 bp";
      }
      else if(_regions_max_len <= 20000)
      {
        scale_len = 1000;
        _scale_tag = "1 kbp";
      }
      else if(_regions_max_len <= 200000)
      {
        scale_len = 10000;
        _scale_tag = "10 kbp";
      }
      else if(_regions_max_len <= 2000000)
      {
        scale_len = 100000;
        _scale_tag = "100 kbp";
      }
      else if(_regions_max_len <= 20000000)
      {
        scale_len = 1000000;
        _scale_tag = "1 Mbp";
      }
      
      // Uses the shared scale, so the bar matches the left, center and right modes, where every
      // region uses the same pixels per bp.
      _scale_pixel_length = round(scale_len * pixel_per_bp);
    }
    
    public void render()
    {
      // Draw the region alignment selector.
      pushMatrix();
      // Each legend block is drawn in its own translated frame, so its coordinates start at 0 from
      // the origins computed in the constructor and setDimensions.
      translate(_alignment_selector_origin[0], _alignment_selector_origin[1]);
      
      int x = 0;
      int y = 0;
      
      stroke(REGION_LINE_COLOR);
      strokeWeight(SCALE_BAR_LINE_WEIGHT);
      // Rule and caption above the selector, drawn 5 pixels above its top.
      line(x, y-5, x + _site_legend_w, y-5);
      fill(REGION_LINE_COLOR);
      textFont(_pixel_font_8);
      textAlign(RIGHT, BOTTOM);
      text("justify", x + _site_legend_w, y-7);
      
      // Box a sits at a * 20 px, which overAlignmentSelector relies on. The loop assumes the four
      // REGION_ALIGNMENT_ values run from 0 to REGION_ALIGNMENT_STRETCH.
      for(int a=0; a<=REGION_ALIGNMENT_STRETCH; a++)
      {
        renderAnAlignmentSelector(a, x, y);
        x += ALIGNMENT_SELECTOR_OFFSET;
      }
      
      popMatrix();
      
      
      
      
      // Draw the bar height.
      pushMatrix();
      // The bar-height block draws a sample band and, while a site or a type is rolled over,
      // prints that type's strength range beside it.
      translate(_bar_height_origin[0], _bar_height_origin[1]);
      
      x = 0;
      y = 0;
      
      stroke(REGION_LINE_COLOR);
      strokeWeight(SCALE_BAR_LINE_WEIGHT);
      line(x, y - ALIGNMENT_SELECTOR_OFFSET, x + _bar_height_w, y -  ALIGNMENT_SELECTOR_OFFSET);
      fill(REGION_LINE_COLOR);
      textFont(_pixel_font_8);
      textAlign(RIGHT, BOTTOM);
      text("bar height", x + _site_legend_w, y - ALIGNMENT_SELECTOR_OFFSET - 2);
      
      
      x += LEGEND_COLOR_PICKER_OFFSET;
      y -= BINDING_SITE_LEGEND_BOX_OFFSET;
      
      // The sample is REGION_HEIGHT tall, while the bars in the tracks are scaled to
      // BINDING_SITE_HEIGHT.
      int w = 26;
      int h = REGION_HEIGHT;
      
      rectMode(CORNER);
      noStroke();
      fill(REGION_MAX_VALUE_BAND_COLORS[0]);
      rect(x, y, w, h/2);
      fill(REGION_MAX_VALUE_BAND_COLORS[1]);
      rect(x, y+h/2, w, h/2);
      strokeWeight(REGION_LINE_WEIGHT);
      stroke(REGION_HALF_VALUE_LINE_COLOR);
      line(x, y + h/2, x + w, y + h/2);
      stroke(DEFAULT_COLOR);
      line(x, y, x + w + LEGEND_COLOR_PICKER_OFFSET, y);
      line(x, y + h, x + w + LEGEND_COLOR_PICKER_OFFSET, y + h);
      
      if(_binding_site_rolled_over || _binding_site_type_rolled_over)
      {
        float max_v;
        float min_v;
        if(_binding_site_type_rolled_over)
        {
          // A rolled-over legend row stores a display position, so it goes through
          // _binding_site_order. A rolled-over site gives its type number directly.
          max_v = _binding_site_types[_binding_site_order[_rolled_over_binding_site_type]].maxStrength();
          min_v = _binding_site_types[_binding_site_order[_rolled_over_binding_site_type]].minStrength();
        }
        else
        {
          max_v = _binding_site_types[_regions[_rolled_over_region].bindingSite(_rolled_over_binding_site).type()].maxStrength();
          min_v = _binding_site_types[_regions[_rolled_over_region].bindingSite(_rolled_over_binding_site).type()].minStrength();
        }
        
        textFont(_pixel_font_8);
        fill(LABEL_COLOR);
        textAlign(LEFT, BOTTOM);
        text(max_v, x + w + LEGEND_COLOR_PICKER_OFFSET + 2, y + 1);
        textAlign(LEFT, TOP);
        text(min_v, x + w + LEGEND_COLOR_PICKER_OFFSET + 2, y + h - 3);
        
        if(_binding_site_rolled_over)
        {
          float cv = _regions[_rolled_over_region].bindingSite(_rolled_over_binding_site).strength();
          // Places the marker at the site's strength within the range. For a minimum of 0, a
          // maximum of 10, a strength of 7.5 and h 40, the marker lands 10 pixels below the top.
          int cv_y = y + round((1.0f - (cv - min_v) / (max_v - min_v)) * h);
          stroke(ROLLED_OVER_BINDING_SITE_LINE_COLOR);
          line(x + LEGEND_COLOR_PICKER_OFFSET - 2, cv_y, x + w + LEGEND_COLOR_PICKER_OFFSET, cv_y);
          fill(DEFAULT_COLOR);
          rect(x + LEGEND_COLOR_PICKER_OFFSET - 2, cv_y, LEGEND_COLOR_PICKER_OFFSET, h - (cv_y - y));
          
          textAlign(LEFT, CENTER);
          fill(LABEL_COLOR);
          text(cv, x + w + LEGEND_COLOR_PICKER_OFFSET + 2, cv_y);
        }
      }
        
      popMatrix();
      
      
      
      
      
      
      // Draw color picker.
      pushMatrix();
      // The swatch geometry here must match colorPickerPressed, which tests the same positions.
      translate(_color_picker_origin[0], _color_picker_origin[1]);
      
      x = 0;
      y = 0;
      
      noStroke();
      for(int c=0; c < NUM_SITE_COLORS/2; c++)
      {
        fill(SITE_COLOR[c]);
        rect(x, y, COLOR_PICKER_BOX_W, COLOR_PICKER_BOX_W);
        x += COLOR_PICKER_BOX_W + COLOR_PICKER_BOX_OFFSET;
      }
      // In two-row mode the second half starts again at the left on the next row; otherwise it
      // continues on the same row.
      if(!_color_picker_one_row)
      {
        x = 0;
        y += COLOR_PICKER_BOX_W + COLOR_PICKER_BOX_OFFSET;
      }
      for(int c=NUM_SITE_COLORS/2; c < NUM_SITE_COLORS; c++)
      {
        fill(SITE_COLOR[c]);
        rect(x, y, COLOR_PICKER_BOX_W, COLOR_PICKER_BOX_W);
        x += COLOR_PICKER_BOX_W + COLOR_PICKER_BOX_OFFSET;
      }
      
      
      
      x = 0;
      // The clear button sits 20 pixels below the top of the last swatch row.
      y += COLOR_PICKER_BUTTON_OFFSET * 2;
      // Draw the clear button.
      if(!_clear_button_selected)
      {
        fill(COLOR_PICKER_BUTTON_FILL_COLOR);
        stroke(COLOR_PICKER_LINE_COLOR);
      }
      else
      {
        fill(COLOR_PICKER_BUTTON_SELECTED_FILL_COLOR);
        stroke(COLOR_PICKER_SELECTED_LINE_COLOR);
      }
      textFont(_pixel_font_8);
      rect(x, y, textWidth("clear") + 4, CLEAR_BUTTON_H);
      
      if(!_clear_button_selected)
        fill(COLOR_PICKER_BUTTON_TEXT_COLOR);
      else
        fill(COLOR_PICKER_SELECTED_LINE_COLOR);
      textAlign(LEFT, CENTER);
      text("clear", x + 3, y + BINDING_SITE_LEGEND_BOX_H/2 - 1);
      
      popMatrix();
      
      
      
      
      // Draw the binding site legend.
      pushMatrix();
      // Legend boxes start at (10, 10) inside the legend. siteLegendPressed and
      // colorReleasedOverSiteLegend use the same origin and 15-pixel row pitch.
      translate(_site_legend_origin[0], _site_legend_origin[1]);
      
      x = BINDING_SITE_LEGEND_BORDER_W;
      y = BINDING_SITE_LEGEND_BORDER_W;
      
      textAlign(LEFT, CENTER);
      strokeWeight(ROLLED_OVER_BINDING_SITE_LINE_WEIGHT);
      
      // Holds a type number, so a rolled-over site and a rolled-over legend row can both be
      // compared with _binding_site_order entries below.
      int highlighted_site_type = -1;
      if(_binding_site_rolled_over)
        highlighted_site_type = _regions[_rolled_over_region].bindingSite(_rolled_over_binding_site).type();
      else if(_binding_site_type_rolled_over)
        highlighted_site_type = _binding_site_order[_rolled_over_binding_site_type];
        
      
      // Rows follow the display order and skip hidden types, so a row's vertical position depends
      // on how many types above it are shown.
      for(int b=0; b<_binding_site_types.length; b++)
      {
        BindingSiteType bs_type = _binding_site_types[_binding_site_order[b]];
        if(bs_type.show())
        {
          // A box being dragged is drawn gray in place while its color follows the pointer.
          if(_legend_site_color_selected && _selected_legend_site_color == b)
            fill(DEFAULT_COLOR);
          else
            fill(bs_type.showColor());
          if(highlighted_site_type == _binding_site_order[b])
            stroke(COLOR_PICKER_SELECTED_LINE_COLOR);
          else
            noStroke();
          rect(x, y, BINDING_SITE_LEGEND_BOX_W, BINDING_SITE_LEGEND_BOX_H);
  
          if(highlighted_site_type == _binding_site_order[b])
          {
            textFont(_pixel_font_8b);
            fill(COLOR_PICKER_SELECTED_LINE_COLOR);
          }
          else
          {
            textFont(_pixel_font_8);
            fill(BINDING_SITE_LEGEND_TEXT_COLOR);
          }
          text(bs_type.tag(), x + BINDING_SITE_LEGEND_BOX_OFFSET + BINDING_SITE_LEGEND_BOX_W, y + BINDING_SITE_LEGEND_BOX_H/2 - 2);
          y += BINDING_SITE_LEGEND_BOX_H + BINDING_SITE_LEGEND_BOX_OFFSET;
        }
      }
      
      
      
      // Caption and the type label with its drop-down arrow sit above the legend, in the space
      // reserved by the vertical stacking.
      x = y = 0;
      
      stroke(REGION_LINE_COLOR);
      strokeWeight(SCALE_BAR_LINE_WEIGHT);
      line(x, y - ALIGNMENT_SELECTOR_OFFSET, x + _site_legend_w, y - ALIGNMENT_SELECTOR_OFFSET);
      fill(REGION_LINE_COLOR);
      textFont(_pixel_font_8);
      textAlign(RIGHT, BOTTOM);
      text("color", x + _site_legend_w, y - ALIGNMENT_SELECTOR_OFFSET - 2);
      
      
      textFont(_verdana_font_12);
      textAlign(LEFT, BOTTOM);
      fill(LABEL_COLOR);
      text(_type_label, x, y - DROP_DOWN_BOX_OFFSET);
      x += textWidth(_type_label) + DROP_DOWN_BOX_OFFSET;
      
      
      y -= DROPBOX_LINE_OFFSET;
      noStroke();
      fill(DROP_DOWN_FILL_COLOR);
      // When the list is open the arrow points up and the drop box covers the legend from its
      // top-left corner. When closed, the arrow points down.
      if(_site_types_dropped_down)
      {
        triangle(x, y, x + DROP_DOWN_BOX_W, y, x + DROP_DOWN_BOX_W/2, y - DROP_DOWN_BOX_W);
      
        x = _site_types_dropbox_origin[0];
        y = _site_types_dropbox_origin[1];
        
        fill(DROPBOX_FILL_COLOR);
        stroke(DROPBOX_LINE_COLOR);
        strokeWeight(REGION_LINE_WEIGHT);
        rect(x, y, _site_types_dropbox_w, _site_types_dropbox_h);
        x += DROPBOX_BORDER;
        // Text is bottom-aligned, so y moves to the baseline of the first line.
        y += DROPBOX_BORDER + DROPBOX_LINE_H;
        
        textAlign(LEFT, BOTTOM);
        
        fill(DROPBOX_TEXT_COLOR);
        stroke(DROPBOX_TEXT_COLOR);
      
        for(int b=0; b<_binding_site_types.length; b++)
        {
          BindingSiteType bs_type = _binding_site_types[_binding_site_order[b]];
          
          // The highlighted entry is stored as a display position, the same index b used in this
          // loop.
          if(_site_types_dropbox_highlighted && _pressed_site_types_dropbox == b)
          {
            fill(HIGHLIGHTED_COLOR);
            stroke(HIGHLIGHTED_COLOR);
          }
          else
          {
            fill(DROPBOX_TEXT_COLOR);
            stroke(DROPBOX_TEXT_COLOR);
          }
          
          
          if(_site_types_dropdown_rolled_over && _rolled_over_site_types_dropdown == b)
          {
            textFont(_pixel_font_8b);
            strokeWeight(REGION_LINE_WEIGHT * 2);
          }
          else
          {
            textFont(_pixel_font_8);
            strokeWeight(REGION_LINE_WEIGHT);
          }
          
          text(bs_type.tag(), x + DROPBOX_RADIO_BUTTON_W + DROPBOX_RADIO_BUTTON_OFFSET, y + 2);
            
          // Check mark for shown types.
          if(bs_type.show())
          {
            // The check mark is drawn with smoothing and then smoothing is turned off again for
            // the rest of the frame.
            smooth();
            line(x + 1, y - 3, x + 1 + 2, y);
            line(x + 1 + 2, y, x + 1 + 5, y - 6);
            noSmooth();
          }
          
          y += DROPBOX_LINE_H + DROPBOX_LINE_OFFSET;
        }
      }
      else
        triangle(x + DROP_DOWN_BOX_W/2, y, x + DROP_DOWN_BOX_W, y - DROP_DOWN_BOX_W, x, y - DROP_DOWN_BOX_W);
      popMatrix();
      
      
      
      // Draw region viewer.
      pushMatrix();
      translate(_regions_origin[0], _regions_origin[1]);
      
      // Pixels scrolled past the top. For example, 0.3 of a 500-pixel stack is 150.
      int view_offset = (int)(_percent_regions_start * _regions_h);
      
      
      pushMatrix();
      translate(0, -view_offset);
      
      // Skip the regions scrolled off above and below the view.
      int r = PApplet.floor(view_offset / (float)(REGION_HEIGHT + REGION_OFFSET));
      // With 150 scrolled off, 500 in total and a 200-pixel view, r is floor(150 / 50) = 3 slots
      // above and num_regions is floor(150 / 50) = 3 slots below.
      int num_regions = max(0, PApplet.floor((_regions_h - (view_offset + _regions_view_h))/((float)(REGION_HEIGHT + REGION_OFFSET))));
      
      // y is the baseline of the first drawn region, the bottom edge of its bars, which rise
      // BINDING_SITE_HEIGHT above it.
      y = BINDING_SITE_HEIGHT + r * (REGION_HEIGHT + REGION_OFFSET);
      // r counts shown slots, so the first region drawn is the r-th shown one.
      for(int i=0, shown=0; i<_regions.length; i++)
      {
        if(_regions[i].show() && shown++ == r)
        {
          r = i;
          break;
        }
      }
      // num_regions counts shown slots too, so the loop stops at the num_regions-th shown region
      // from the end.
      for(int i=_regions.length-1, below=0; i>=0 && num_regions>0; i--)
      {
        if(_regions[i].show() && ++below == num_regions)
        {
          // num_regions becomes a count of array entries from the end, so the draw loop stops
          // before index i. That skips exactly the given number of shown regions below the view; a
          // count of zero skips none.
          num_regions = _regions.length - i;
          break;
        }
      }
      
      float r_py;
      int c_x=0, c_y=0, c_h=0, c_w=0;
      for(; (r<_regions.length) && (r<_regions.length-num_regions); r++)
      {
        Region region = _regions[r];
        BindingSite bs;
        Feature feature;
        if(region.show())
        {
          // draws the alternating energy bar heights for each region
          rectMode(CORNERS);
          // Value band from the top of the bars to the baseline, split into two halves.
          noStroke();
          fill(REGION_MAX_VALUE_BAND_COLORS[0]);
          rect(region.renderStart(), y - BINDING_SITE_HEIGHT, region.renderStop(), y - BINDING_SITE_HEIGHT/2);
          fill(REGION_MAX_VALUE_BAND_COLORS[1]);
          rect(region.renderStart(), y - BINDING_SITE_HEIGHT/2, region.renderStop(), y);
          strokeWeight(REGION_LINE_WEIGHT);
          stroke(REGION_HALF_VALUE_LINE_COLOR);
          // The half-value line sits one pixel above the midpoint.
          r_py = y-(BINDING_SITE_HEIGHT/2)-1;
          line(region.renderStart(), r_py, region.renderStop(), r_py);
          stroke(REGION_MAX_VALUE_LINE_COLOR);
          line(region.renderStart(), y-BINDING_SITE_HEIGHT, region.renderStop(), y-BINDING_SITE_HEIGHT);
          line(region.renderStart(), y-BINDING_SITE_HEIGHT, region.renderStart(), y);
          line(region.renderStop(), y-BINDING_SITE_HEIGHT, region.renderStop(), y);
          
          rectMode(CORNER);
          
          
          // Render the binding sites.
          int bs_x, bs_w, bs_h;
          // Sites are drawn in passes that paint over each other: uncolored types, then colored
          // types, then the rolled-over type. The rolled-over site's rectangle is saved in c_x,
          // c_y, c_w and c_h and drawn last with an outline.
          for(int b=0; b<region.numBindingSites(); b++)
          {
            bs = region.bindingSite(b);
            BindingSiteType bs_type = _binding_site_types[bs.type()];
            if(bs_type.show())
            {
              // Binding sites of the rolled over type are drawn last, on top of the others.
              if(!_binding_site_type_rolled_over || (_binding_site_order[_rolled_over_binding_site_type] != bs.type()) )
              {
                // Only uncolored types are drawn in this first pass.
                if(bs_type.showColor() == DEFAULT_COLOR)
                {
                  // Draw the ones that are not in color.
                  noStroke();
                  fill(bs_type.showColor());
                  stroke(BINDING_SITE_OUTLINE_COLOR);
                  strokeWeight(REGION_LINE_WEIGHT);
                  
                  // Example: a site starting 500 bp into the region at 0.2 pixels per bp is drawn
                  // 100 pixels from the region's render start.
                  bs_x = region.renderStart() + round(bs.relativeStart() * region.pixelPerBP());
                  bs_w = max(round(bs.len() * region.pixelPerBP()), BINDING_SITE_MIN_WIDTH);
                  // Example: with a range of 0 to 10 and a strength of 4, the bar is 12 pixels
                  // tall. The negative height below draws it upward from the baseline.
                  bs_h = round(BINDING_SITE_HEIGHT * (bs.strength() - bs_type.minStrength())/bs_type.maxMinusMinStrength());
                  if(_binding_site_rolled_over && _rolled_over_region == r && _rolled_over_binding_site == b)
                  {
                    c_x = bs_x;
                    c_y = y;
                    c_w = bs_w;
                    c_h = bs_h;
                  }
                  else
                    rect(bs_x, y, bs_w, -bs_h);
                }
              }
            }
          }
          for(int b=0; b<region.numBindingSites(); b++)
          {
            bs = region.bindingSite(b);
            BindingSiteType bs_type = _binding_site_types[bs.type()];
            if(bs_type.show())
            {
              // Binding sites of the rolled over type are drawn last, on top of the others.
              if(!_binding_site_type_rolled_over || (_binding_site_order[_rolled_over_binding_site_type] != bs.type()) )
              {
                // Colored types are drawn in this second pass, over the uncolored ones.
                if(bs_type.showColor() != DEFAULT_COLOR)
                {
                  // Draw the ones that are in color on top of the uncolored ones.
                  noStroke();
                  fill(bs_type.showColor());
                  stroke(BINDING_SITE_OUTLINE_COLOR);
                  strokeWeight(REGION_LINE_WEIGHT);
                  
                  bs_x = region.renderStart() + round(bs.relativeStart() * region.pixelPerBP());
                  bs_w = max(round(bs.len() * region.pixelPerBP()), BINDING_SITE_MIN_WIDTH);
                  bs_h = round(BINDING_SITE_HEIGHT * (bs.strength() - bs_type.minStrength())/bs_type.maxMinusMinStrength());
                  if(_binding_site_rolled_over && _rolled_over_region == r && _rolled_over_binding_site == b)
                  {
                    c_x = bs_x;
                    c_y = y;
                    c_w = bs_w;
                    c_h = bs_h;
                  }
                  else
                    rect(bs_x, y, bs_w, -bs_h);
                }
              }
            }
          }
          
          
          if(_binding_site_type_rolled_over)
          {
            // Draw the ones of the rolled over type.
            for(int b=0; b<region.numBindingSites(); b++)
            {
              bs = region.bindingSite(b);
              BindingSiteType bs_type = _binding_site_types[bs.type()];
              if(bs_type.show())
              {
                if(_binding_site_order[_rolled_over_binding_site_type] == bs.type())
                {
                  noStroke();
                  fill(bs_type.showColor());
                  // Sites of the rolled-over type get a black outline so the whole type stands out
                  // across every region.
                  stroke(ROLLED_OVER_FEATURE_LINE_COLOR);
                  strokeWeight(REGION_LINE_WEIGHT);
                  bs_x = region.renderStart() + round(bs.relativeStart() * region.pixelPerBP());
                  bs_w = max(round(bs.len() * region.pixelPerBP()), BINDING_SITE_MIN_WIDTH);
                  bs_h = round(BINDING_SITE_HEIGHT * (bs.strength() - bs_type.minStrength())/bs_type.maxMinusMinStrength());
                  rect(bs_x, y, bs_w, -bs_h);
                }
              }
            }
          }
            
          if(_binding_site_rolled_over && _rolled_over_region == r)
          {
            // Redraws the saved rectangle last, with the roll-over outline, so the rolled-over
            // site is never hidden by its neighbors.
            bs = region.bindingSite(_rolled_over_binding_site);
            BindingSiteType bs_type = _binding_site_types[bs.type()];
            stroke(ROLLED_OVER_BINDING_SITE_LINE_COLOR);
            strokeWeight(ROLLED_OVER_BINDING_SITE_LINE_WEIGHT);
            fill(bs_type.showColor());
            rect(c_x, c_y, c_w, -c_h);
          }
          
          
          // Render the features.
          for(int f=0; f<region.numFeatures(); f++)
          {
            // Features are drawn as a tick down from the baseline. Those with a length add a
            // bracket along the bottom and back up. Zero-length features, including the start and
            // stop markers, get only the tick.
            feature = region.feature(f);
            if(_feature_rolled_over && _rolled_over_region == r && _rolled_over_feature == f)
            {
              stroke(ROLLED_OVER_FEATURE_LINE_COLOR);
              strokeWeight(ROLLED_OVER_FEATURE_LINE_WEIGHT);
            }
            else
            {
              stroke(FEATURE_LINE_COLOR);
              strokeWeight(FEATURE_LINE_WEIGHT);
            }
            
            int line_x = region.renderStart() + round(feature.relativeStart() * region.pixelPerBP());
            line(line_x, y, line_x, y + FEATURE_HEIGHT);
            if(feature.len() != 0)
            {
              int line_w = max(round(feature.len() * region.pixelPerBP()), BINDING_SITE_MIN_WIDTH);
              line(line_x, y + FEATURE_HEIGHT, line_x + line_w, y + FEATURE_HEIGHT);
              line(line_x + line_w, y + FEATURE_HEIGHT, line_x + line_w, y);
            }
            
          }
          
          
          stroke(REGION_LINE_COLOR);
          strokeWeight(REGION_LINE_WEIGHT);
          // The baseline is drawn after the sites and features so it crosses over their bottoms.
          line(region.renderStart(), y, region.renderStop(), y);
          
          textFont(_pixel_font_8);
          textAlign(RIGHT, CENTER);
          fill(REGION_TAG_TEXT_COLOR);
          // Tags are right-aligned 4 pixels into the tag column, vertically centered on the bar
          // area.
          text(region.tag(), -REGION_TAG_OFFSET, y - BINDING_SITE_HEIGHT/2 - 2);
                    
          y += REGION_HEIGHT + REGION_OFFSET;
        }
      }
      
                  
      popMatrix();
      
      if(_y_scroll_present)
      {
        // Cover any renders that stray outside of the intended viewing area.
        fill(BACKGROUND_COLOR);
        // These masks paint the background over partial regions scrolled outside the view: one
        // band below it and a 45-pixel band above it. They come before the scale bar and region
        // label, so those stay visible.
        noStroke();
        rect(-_region_tag_max_width, _regions_view_h, _regions_view_w + _region_tag_max_width + 1, BINDING_SITE_HEIGHT);
        rect(-_region_tag_max_width, 0, _regions_view_w + _region_tag_max_width + 1, -(BINDING_SITE_HEIGHT + BINDING_SITE_HEIGHT/2));
        
        stroke(REGION_VIEW_OUTLINE_COLOR);
        strokeWeight(REGION_LINE_WEIGHT);
        line(-_region_tag_max_width, 0, _regions_view_w + REGION_SCROLLBAR_OFFSET, 0);
        line(_regions_view_w + REGION_SCROLLBAR_OFFSET, 0, _regions_view_w + REGION_SCROLLBAR_OFFSET, _regions_view_h);
        line(-_region_tag_max_width, _regions_view_h, _regions_view_w + REGION_SCROLLBAR_OFFSET, _regions_view_h);
        
        
        
        // The scroll bar is 8 pixels wide, centered 20 pixels right of the tracks.
        // mouseMovedInView and mousePressedInView test the same strip.
        x = _regions_view_w + REGION_SCROLLBAR_OFFSET - REGION_SCROLLBAR_W/2;
        y = _y_scroll_bar_start;
        
        fill(REGION_VIEW_OUTLINE_COLOR);
        
        if(!_y_scroll_bar_rolled_over)
          noStroke();
        else
          stroke(SCROLL_BAR_HIGHLIGHT_COLOR);
          
        rect(x, y, REGION_SCROLLBAR_W, _y_scroll_bar_h);
      }
      
      
      // Render the roll over text.
      if(_binding_site_rolled_over)
      {
        // The text box sits 4 pixels right of and 8 pixels above the pointer and grows upward. The
        // pointer is converted to this translated frame by subtracting _regions_origin.
        BindingSite bs = _regions[_rolled_over_region].bindingSite(_rolled_over_binding_site);
        String coord_text = "coords: " + bs.start() + " - " + bs.stop();
        
        textFont(_pixel_font_8);
        textAlign(LEFT, BOTTOM);
        noStroke();
        fill(ROLL_OVER_TEXT_BOX_COLOR);
        rect(mouseXInRegionView() - _regions_origin[0] + DROP_DOWN_BOX_OFFSET, mouseYInRegionView() - _regions_origin[1] - DROP_DOWN_BOX_W, textWidth(coord_text), -(DROPBOX_LINE_OFFSET + DROPBOX_BORDER));
        fill(ROLL_OVER_TEXT_BOX_TEXT_COLOR);
        text(coord_text, (mouseXInRegionView() - _regions_origin[0] + DROP_DOWN_BOX_OFFSET) + 1, mouseYInRegionView() - _regions_origin[1] - DROP_DOWN_BOX_W );
      }
      if(_feature_rolled_over)
      {
        Feature feature = _regions[_rolled_over_region].feature(_rolled_over_feature);
        // Zero-length features show one coordinate; a tagged feature gets a second line with its
        // tag above the coordinate.
        if(feature.len() == 0)
        {
          String coord_text = "coord: " + feature.start();
          String f_tag = feature.tag();
          
          textFont(_pixel_font_8);
          textAlign(LEFT, BOTTOM);
          noStroke();
          fill(ROLL_OVER_TEXT_BOX_COLOR);
          if(f_tag.length() == 0)
          {
            rect(mouseXInRegionView() - _regions_origin[0] + DROP_DOWN_BOX_OFFSET, mouseYInRegionView() - _regions_origin[1] - DROP_DOWN_BOX_W, textWidth(coord_text), -(DROPBOX_LINE_OFFSET + DROPBOX_BORDER));
            fill(ROLL_OVER_TEXT_BOX_TEXT_COLOR);
            text(coord_text, (mouseXInRegionView() - _regions_origin[0] + DROP_DOWN_BOX_OFFSET) + 1, mouseYInRegionView() - _regions_origin[1] - DROP_DOWN_BOX_W );
          }
          else
          {
            rect(mouseXInRegionView() - _regions_origin[0] + DROP_DOWN_BOX_OFFSET, mouseYInRegionView() - _regions_origin[1] - DROP_DOWN_BOX_W, max(textWidth(coord_text), textWidth(f_tag)), -2*(DROPBOX_LINE_OFFSET + DROPBOX_BORDER));
            fill(ROLL_OVER_TEXT_BOX_TEXT_COLOR);
            text(f_tag, (mouseXInRegionView() - _regions_origin[0] + DROP_DOWN_BOX_OFFSET) + 1, mouseYInRegionView() - _regions_origin[1] - DROP_DOWN_BOX_W - (DROPBOX_LINE_OFFSET + DROPBOX_BORDER));
            text(coord_text, (mouseXInRegionView() - _regions_origin[0] + DROP_DOWN_BOX_OFFSET) + 1, mouseYInRegionView() - _regions_origin[1] - DROP_DOWN_BOX_W );
          }
        }
        else
        {
          
          String coord_text = "coords: " + feature.start() + " - " + feature.stop();
          String f_tag = feature.tag();
          
          textFont(_pixel_font_8);
          textAlign(LEFT, BOTTOM);
          noStroke();
          fill(ROLL_OVER_TEXT_BOX_COLOR);
          rect(mouseXInRegionView() - _regions_origin[0] + DROP_DOWN_BOX_OFFSET, mouseYInRegionView() - _regions_origin[1] - DROP_DOWN_BOX_W, max(textWidth(coord_text), textWidth(f_tag)), -2*(DROPBOX_LINE_OFFSET + DROPBOX_BORDER));

          fill(ROLL_OVER_TEXT_BOX_TEXT_COLOR);
          text(f_tag, (mouseXInRegionView() - _regions_origin[0] + DROP_DOWN_BOX_OFFSET) + 1, mouseYInRegionView() - _regions_origin[1] - DROP_DOWN_BOX_W - (DROPBOX_LINE_OFFSET + DROPBOX_BORDER));
          text(coord_text, (mouseXInRegionView() - _regions_origin[0] + DROP_DOWN_BOX_OFFSET) + 1, mouseYInRegionView() - _regions_origin[1] - DROP_DOWN_BOX_W );
        }
      }
      
      
      
      
      // Draw the genomic scale.
      y = -DROPBOX_LINE_OFFSET * 2 - 3;
      // The scale bar sits 15 pixels above the tracks. There is no case for stretch mode, so
      // nothing is drawn there.
      strokeWeight(SCALE_BAR_LINE_WEIGHT);
      
      stroke(SCALE_BAR_COLOR);
      textFont(_pixel_font_8);
      fill(SCALE_BAR_COLOR);
      
      switch(_region_alignment)
      {
        case REGION_ALIGNMENT_LEFT:

          line(0, y, _scale_pixel_length, y);
          line(0, y, 0, y + SCALE_BAR_H);
          line(_scale_pixel_length, y, _scale_pixel_length, y + SCALE_BAR_H);
          
          textAlign(LEFT, TOP);
          text(_scale_tag, _scale_pixel_length + REGION_TAG_OFFSET, y - 3);
          
          break;
        
        case REGION_ALIGNMENT_CENTER:
          
          // Integer halves center the bar, so an odd length can end one pixel short on the right.
          line(_regions_view_w/2 - _scale_pixel_length/2, y, _regions_view_w/2 + _scale_pixel_length/2, y);
          line(_regions_view_w/2 - _scale_pixel_length/2, y, _regions_view_w/2 - _scale_pixel_length/2, y + SCALE_BAR_H);
          line(_regions_view_w/2 + _scale_pixel_length/2, y, _regions_view_w/2 + _scale_pixel_length/2, y + SCALE_BAR_H);
          
          textAlign(LEFT, TOP);
          text(_scale_tag, _regions_view_w/2 + _scale_pixel_length/2 + REGION_TAG_OFFSET, y - 3);
          
          break;
        
        case REGION_ALIGNMENT_RIGHT:
          
          line(_regions_view_w, y, _regions_view_w - _scale_pixel_length, y);
          line(_regions_view_w, y, _regions_view_w, y + SCALE_BAR_H);
          line(_regions_view_w - _scale_pixel_length, y, _regions_view_w - _scale_pixel_length, y + SCALE_BAR_H);
          
          textAlign(RIGHT, TOP);
          text(_scale_tag, _regions_view_w - _scale_pixel_length - REGION_TAG_OFFSET, y - 3);
          
          break;
      }
        
        
      // Draw region tag.
      x = -REGION_TAG_OFFSET;
      // The region label is right-aligned just left of the tracks, and its drop-down arrow is
      // drawn to the left of the label.
      y = -DROPBOX_LINE_OFFSET;
      
      textFont(_verdana_font_12);
      textAlign(RIGHT, BOTTOM);
      fill(LABEL_COLOR);
      text(_region_label, x, y + 2);
      
      x = x - (int)textWidth(_region_label) - DROP_DOWN_BOX_OFFSET - DROP_DOWN_BOX_W;
      
      noStroke();
      fill(DROP_DOWN_FILL_COLOR);
      if(_regions_dropped_down)
      {
        triangle(x, y, x + DROP_DOWN_BOX_W, y, x + DROP_DOWN_BOX_W/2, y - DROP_DOWN_BOX_W);
      
        // The regions drop box opens at the left edge of the tag column and covers the region
        // tags.
        x = _regions_dropbox_origin[0];
        y = _regions_dropbox_origin[1];
        
        fill(DROPBOX_FILL_COLOR);
        stroke(DROPBOX_LINE_COLOR);
        strokeWeight(REGION_LINE_WEIGHT);
        rect(x, y, _regions_dropbox_w, _regions_dropbox_h);
        x += DROPBOX_BORDER;
        y += DROPBOX_BORDER + DROPBOX_LINE_H;
        
        textAlign(LEFT, BOTTOM);
         
        fill(DROPBOX_TEXT_COLOR);
        stroke(DROPBOX_TEXT_COLOR);
      
        for(int d=0; d<_regions.length; d++)
        {
          Region r_data = _regions[d];
          
          if(_regions_dropbox_highlighted && _pressed_regions_dropbox == d)
          {
            fill(HIGHLIGHTED_COLOR);
            stroke(HIGHLIGHTED_COLOR);
          }
          else
          {
            fill(DROPBOX_TEXT_COLOR);
            stroke(DROPBOX_TEXT_COLOR);
          }
          
          
          if(_regions_dropdown_rolled_over && _rolled_over_regions_dropdown == d)
          {
            textFont(_pixel_font_8b);
            strokeWeight(REGION_LINE_WEIGHT * 2);
          }
          else
          {
            textFont(_pixel_font_8);
            strokeWeight(REGION_LINE_WEIGHT);
          }
          
          text(r_data.tag(), x + DROPBOX_RADIO_BUTTON_W + DROPBOX_RADIO_BUTTON_OFFSET, y + 2);
          
          // Check mark for shown regions.
          if(r_data.show())
          {
            smooth();
            line(x + 1, y - 3, x + 1 + 2, y);
            line(x + 1 + 2, y, x + 1 + 5, y - 6);
            noSmooth();
          }
              
          y += DROPBOX_LINE_H + DROPBOX_LINE_OFFSET;
        }
      }
      else
        triangle(x + DROP_DOWN_BOX_W/2, y, x + DROP_DOWN_BOX_W, y - DROP_DOWN_BOX_W, x, y - DROP_DOWN_BOX_W);
      
      popMatrix();
      
      // Handle rendering a selected color.  This is done in global view coordinates.
      if(_color_selected)
      {
        // Drawn after the last popMatrix, in viewer coordinates, so the swatch follows the pointer
        // with its stored grab offset.
        x = mouseX - _region_view_origin[0] + _color_selected_box_offset[0];
        y = mouseY - _region_view_origin[1] + _color_selected_box_offset[1];
        
        stroke(COLOR_PICKER_SELECTED_LINE_COLOR);
        strokeWeight(REGION_LINE_WEIGHT);
        fill(SITE_COLOR[_selected_color]);
        rect(x, y, COLOR_PICKER_BOX_W, COLOR_PICKER_BOX_W);
      }
      else if(_legend_site_color_selected)
      {
        x = mouseX - _region_view_origin[0] + _legend_site_color_box_offset[0];
        y = mouseY - _region_view_origin[1] + _legend_site_color_box_offset[1];
        
        stroke(COLOR_PICKER_SELECTED_LINE_COLOR);
        strokeWeight(REGION_LINE_WEIGHT);
        fill(_binding_site_types[_binding_site_order[_selected_legend_site_color]].showColor());
        rect(x, y, BINDING_SITE_LEGEND_BOX_W, BINDING_SITE_LEGEND_BOX_H);
      }
    }
    
    
    
    
    
    
    public void renderAnAlignmentSelector(int a, int x, int y)
    {
      strokeWeight(REGION_LINE_WEIGHT);
      stroke(ALIGNMENT_SELECTOR_LINE_COLOR);
      if(_region_alignment == a)  
        fill(ALIGNMENT_SELECTOR_SELECTED_FILL_COLOR);
      else
        fill(ALIGNMENT_SELECTOR_FILL_COLOR);
      rect(x, y, ALIGNMENT_SELECTOR_BOX_W, ALIGNMENT_SELECTOR_BOX_W);
      y += ALIGNMENT_SELECTOR_BOX_W/5;
      
      switch(a)
      {
        case REGION_ALIGNMENT_LEFT:
          x += (ALIGNMENT_SELECTOR_BOX_W - _max_alignment_selector_line_w) / 2;
          for(int l=0; l<5; l++)
          {
            line(x, y, x + _alignment_selector_line_w[l], y);
            y += 3;
          }
          break;
          
        case REGION_ALIGNMENT_CENTER:
          x += (ALIGNMENT_SELECTOR_BOX_W - _max_alignment_selector_line_w) / 2;
          x += _max_alignment_selector_line_w / 2;
          for(int l=0; l<5; l++)
          {
            line(x - _alignment_selector_line_w[l]/2, y, x + _alignment_selector_line_w[l]/2, y);
            y += 3;
          }
          break;
          
        case REGION_ALIGNMENT_RIGHT:
          x += (ALIGNMENT_SELECTOR_BOX_W - _max_alignment_selector_line_w) / 2;
          x += _max_alignment_selector_line_w;
          for(int l=0; l<5; l++)
          {
            line(x, y, x - _alignment_selector_line_w[l], y);
            y += 3;
          }
          break;
          
        case REGION_ALIGNMENT_STRETCH:
          x += (ALIGNMENT_SELECTOR_BOX_W - _max_alignment_selector_line_w) / 2;
          for(int l=0; l<5; l++)
          {
            line(x, y, x + _max_alignment_selector_line_w, y);
            y += 3;
          }
          break;
          
        default:
          break;
      }
    }
    
    
    /**
     * Resets every roll-over flag and then tests areas in order: tracks, scroll-bar strip, open
     * regions drop box, site legend. Only the first match is handled. The legend test extends to
     * the drop box height, so an open types list is covered.
     */
    public void mouseMovedInView(int mouse_x, int mouse_y)
    {
      _binding_site_type_rolled_over = false;
      _feature_rolled_over = false;
      _binding_site_rolled_over = false;
      _regions_dropdown_rolled_over = false;
      _site_types_dropdown_rolled_over = false;
      _y_scroll_bar_rolled_over = false;
      
      if(mouse_x >= _regions_origin[0] && mouse_x <= _regions_origin[0] + _regions_view_w && mouse_y >= _regions_origin[1] && mouse_y <= _regions_origin[1] + _regions_view_h)
      {
        overBindingSiteOrFeature(mouse_x - _regions_origin[0], mouse_y - _regions_origin[1]);
      }
      else if(mouse_x > _regions_origin[0] + _regions_view_w + REGION_SCROLLBAR_OFFSET - REGION_SCROLLBAR_W/2 && mouse_x <= _regions_origin[0] + _regions_view_w + REGION_SCROLLBAR_OFFSET + REGION_SCROLLBAR_W/2 && mouse_y >= _regions_origin[1] && mouse_y <= _regions_origin[1] + _regions_view_h)
      {
        overYScrollBar(mouse_y - _regions_origin[1]);
      }
      else if(_regions_dropped_down && mouse_x >= _regions_origin[0] - _region_tag_max_width && mouse_x < _regions_origin[0] && mouse_y >= _regions_origin[1] && mouse_y <= _regions_origin[1] + _regions_view_h)
      {
        overRegionDropbox(mouse_x - _regions_origin[0], mouse_y - _regions_origin[1]);
      }
      else if(mouse_x >= _site_legend_origin[0] && mouse_x <= _site_legend_origin[0] + _site_legend_w && mouse_y >= _site_legend_origin[1] && mouse_y <= _site_legend_origin[1] + max(_site_legend_h, _site_types_dropbox_h))
      {
        overSiteLegend(mouse_x - _site_legend_origin[0], mouse_y - _site_legend_origin[1]);
      }
    }
    
    
    /**
     * Clears all press state, then sends the press to the first area that contains it. The site
     * legend and the tracks each accept 16 extra pixels above them for their labels, and the
     * tracks also accept the tag column. Drop-down labels are toggled only after dispatch, so one
     * press flips a list exactly once.
     */
    public void mousePressedInView(int mouse_x, int mouse_y, boolean right_click)
    {
      _clear_button_selected = false;
      _legend_site_color_selected = false;
      _color_selected = false;
      _site_types_dropdown_pressed = false;
      _regions_dropdown_pressed = false;
      _regions_dropbox_highlighted = false;
      _regions_dropbox_pressed = false;
      _site_types_dropbox_highlighted = false;
      _site_types_dropbox_highlighted = false;
      _site_types_dropbox_pressed = false;
      _y_scroll_bar_pressed = false;
      
      if(mouse_x >= _alignment_selector_origin[0] && mouse_x <= _alignment_selector_origin[0] + _alignment_selector_w && mouse_y >= _alignment_selector_origin[1] && mouse_y <= _alignment_selector_origin[1] + _alignment_selector_h)
      {
        overAlignmentSelector(mouse_x - _alignment_selector_origin[0], mouse_y - _alignment_selector_origin[1]);
      }
      else if(mouse_x >= _site_legend_origin[0] && mouse_x <= _site_legend_origin[0] + _site_legend_w && mouse_y >= _site_legend_origin[1] - DROP_DOWN_BOX_W * 2 && ( (!_site_types_dropped_down && mouse_y <= _site_legend_origin[1] + _site_legend_h) || (_site_types_dropped_down && mouse_y <= _site_legend_origin[1] + _site_types_dropbox_h)))
      {
        siteLegendPressed(mouse_x - _site_legend_origin[0], mouse_y - _site_legend_origin[1], right_click);
      }
      else if(mouse_x >= _color_picker_origin[0] && mouse_x <= _color_picker_origin[0] + _color_picker_w && mouse_y >= _color_picker_origin[1] && mouse_y <= _color_picker_origin[1] + _color_picker_h)
      {
        colorPickerPressed(mouse_x - _color_picker_origin[0], mouse_y - _color_picker_origin[1]);
      }
      else if(mouse_x >= _regions_origin[0] - _region_tag_max_width && mouse_x <= _regions_origin[0] + _regions_view_w && mouse_y >= _regions_origin[1] - DROP_DOWN_BOX_W * 2 && mouse_y <= _regions_origin[1] + _regions_view_h)
      {
        regionsPressed(mouse_x - _regions_origin[0], mouse_y - _regions_origin[1], right_click);
      }
      else if(mouse_x > _regions_origin[0] + _regions_view_w + REGION_SCROLLBAR_OFFSET - REGION_SCROLLBAR_W/2 && mouse_x <= _regions_origin[0] + _regions_view_w + REGION_SCROLLBAR_OFFSET + REGION_SCROLLBAR_W/2 && mouse_y >= _regions_origin[1] && mouse_y <= _regions_origin[1] + _regions_view_h)
      {
        pressedYScrollBar(mouse_y - _regions_origin[1]);
      }
      
      
      if(_site_types_dropdown_pressed)
        _site_types_dropped_down = !_site_types_dropped_down; 
      
      if(_regions_dropdown_pressed)
        _regions_dropped_down = !_regions_dropped_down; 
    }
    
    public void mouseDraggedInView(int mouse_x, int mouse_y)
    {
      // A running scroll drag takes priority. Otherwise the legend roll-over is updated so a color
      // drag highlights the row under the pointer.
      _binding_site_type_rolled_over = false;

      if(_y_scroll_bar_pressed)
      {
        yScrollBarDragged(mouse_y - _regions_origin[1]);
      }
      else if(mouse_x >= _site_legend_origin[0] && mouse_x <= _site_legend_origin[0] + _site_legend_w && mouse_y >= _site_legend_origin[1] && mouse_y <= _site_legend_origin[1] + max(_site_legend_h, _site_types_dropbox_h))
      {
        overSiteLegend(mouse_x - _site_legend_origin[0], mouse_y - _site_legend_origin[1]);
      }
    }
    
    /**
     * Applies what the press started, in priority order: drop a dragged legend color, clear all
     * colors, toggle a type's visibility, toggle a region's visibility, or drop a palette color on
     * the legend. Press flags are cleared at the end. The highlighted flags are left set so the
     * arrow keys can keep moving the highlighted entry.
     */
    public void mouseReleasedInView(int mouse_x, int mouse_y)
    {
      _y_scroll_bar_pressed = false;

      if(_legend_site_color_selected)
      {
        legendSiteColorReleased(mouse_x - _site_legend_origin[0], mouse_y - _site_legend_origin[1]);
      }
      else if(_clear_button_selected)
      {
        for(int t=0; t<_binding_site_types.length; t++)
          _binding_site_types[t].showColor(DEFAULT_COLOR);
      }
      else if(_site_types_dropbox_pressed)
      {
        _binding_site_types[_binding_site_order[_pressed_site_types_dropbox]].show(!_binding_site_types[_binding_site_order[_pressed_site_types_dropbox]].show());
        // Hiding or showing a type changes the legend height and the color picker position.
        computeLegendParameters();
      }
      else if(_regions_dropbox_pressed)
      {
        _regions[_pressed_regions_dropbox].show(!_regions[_pressed_regions_dropbox].show());
        // Visibility changes the longest shown region, so the scale and render spans come first,
        // then the stack height and scroll bar.
        setAlignmentAndScaleParameters();
        computeTotalRegionsHeight();
      }
      else if(mouse_x >= _site_legend_origin[0] && mouse_x <= _site_legend_origin[0] + _site_legend_w && mouse_y >= _site_legend_origin[1] && mouse_y <= _site_legend_origin[1] + _site_legend_h)
      {
        if(_color_selected)
        {
          colorReleasedOverSiteLegend(mouse_x - _site_legend_origin[0], mouse_y - _site_legend_origin[1], SITE_COLOR[_selected_color]);
        }
      }
      
      _clear_button_selected = false;
      _legend_site_color_selected = false;
      _color_selected = false;
      _site_types_dropdown_pressed = false;
      _regions_dropdown_pressed = false;
      _regions_dropbox_pressed = false;
      _site_types_dropbox_pressed = false;
    }
    
    
    
    /**
     * Returns true when the pointer is within the bar's span, both ends inclusive, and records
     * that in _y_scroll_bar_rolled_over for render and pressedYScrollBar.
     */
    public boolean overYScrollBar(int mouse_y)
    {
      _y_scroll_bar_rolled_over = false;
      
      if(mouse_y >= _y_scroll_bar_start && mouse_y <= _y_scroll_bar_start + _y_scroll_bar_h)
      {
        _y_scroll_bar_rolled_over = true;
      }
      
      return _y_scroll_bar_rolled_over;
    }
    
    
    /**
     * A press grabs the bar only if a move already marked it rolled over, so a press with no prior
     * move over the bar does nothing.
     */
    public void pressedYScrollBar(int mouse_y)
    {
      if(_y_scroll_bar_rolled_over)
      {
        _y_scroll_bar_pressed = true;
        _y_scroll_bar_pressed_y = mouse_y;
      }
    }
    
    
    /**
     * Moves the bar by the pointer's change since the last event, clamped so it stays within the
     * view. Example: view 200, bar 80, start 100; a move of +40 is limited to 20, giving a start
     * of 120 and a fraction of 0.6. The last y is stored even when the move is clamped.
     */
    public void yScrollBarDragged(int mouse_y)
    {
      int l = mouse_y - _y_scroll_bar_pressed_y;
      if(l > 0)
        l = min(l, _regions_view_h - (_y_scroll_bar_start + _y_scroll_bar_h));
      else // l <= 0
        l = max(l, -_y_scroll_bar_start);
      _y_scroll_bar_start += l;
      _percent_regions_start = (float)_y_scroll_bar_start / _regions_view_h;
      
      _y_scroll_bar_pressed_y = mouse_y;
    }
    
    
    
    
    /**
     * Finds the shown region under the point, then the site or feature hit. Within a 50-pixel
     * slot, the first 30 pixels are the bar area, the next 10 are the feature strip, and the last
     * 10 are a gap that hits nothing. Sets the matching roll-over flag and indices, and returns
     * whether anything was hit.
     */
    public boolean overBindingSiteOrFeature(int mouse_x, int mouse_y)
    {
      // Account for the part of the regions scrolled off the top.
      mouse_y += (int)(_percent_regions_start * _regions_h);
      
      // Stays 0 when no band matches, but the slot checks below return before it is used in that
      // case.
      int selected_region = 0;
      int y = 0;
      
      int total_visible = 0;
      for(int r=0; r<_regions.length; r++)
      {
        if(_regions[r].show())
        {
          total_visible++;
          if(mouse_y >= y && mouse_y <= y + REGION_HEIGHT)
          {
            selected_region = r;
            // Setting r to the array length ends the loop at the first region whose band contains
            // the point.
            r = _regions.length;
          }
          y += REGION_HEIGHT + REGION_OFFSET;
        }
      }
          
      int clicked_region = PApplet.floor(mouse_y / (float)(REGION_HEIGHT + REGION_OFFSET));
      // The slot index is counted among shown regions only, so a point below the last shown slot
      // hits nothing.
      if(clicked_region >= total_visible)
        return false;
      int relative_y = mouse_y - (clicked_region * (REGION_HEIGHT + REGION_OFFSET));
      
      boolean on_binding_site = false;
      if(relative_y > REGION_HEIGHT)
        return false;
      else if(relative_y <= BINDING_SITE_HEIGHT)
        on_binding_site = true;
      
      Region region = _regions[selected_region];
      if(on_binding_site)
      {
        // Scans from the end of the list, where the shorter sites are drawn on top, so the visible
        // site wins.
        for(int b=region.numBindingSites() - 1; b>=0; b--)
        {
          BindingSite bs = region.bindingSite(b);
          BindingSiteType bs_type = _binding_site_types[bs.type()];
          if(bs_type.show())
          {
            int bs_x = region.renderStart() + round(bs.relativeStart() * region.pixelPerBP());
            int bs_w = max(round(bs.len() * region.pixelPerBP()), BINDING_SITE_MIN_WIDTH);
            
            if(mouse_x >= bs_x && mouse_x <= bs_x + bs_w)
            {
              int bs_h = round(BINDING_SITE_HEIGHT * (bs.strength() - bs_type.minStrength())/bs_type.maxMinusMinStrength());
              // relative_y is measured from the slot top and the baseline is at 30, so a 12-pixel
              // bar is hit when relative_y is at least 18.
              if(BINDING_SITE_HEIGHT - relative_y <= bs_h)
              {
                _binding_site_rolled_over = true;
                _rolled_over_binding_site = b;
                _rolled_over_region = selected_region;
                return _binding_site_rolled_over;
              }
            }
          }
        }
      }
      else // Looks for rolled over features.
      {
        for(int f=0; f<region.numFeatures(); f++)
        {
          Feature feature = region.feature(f);
          int feature_x = region.renderStart() + round(feature.relativeStart() * region.pixelPerBP());
          int feature_w = max(round(feature.len() * region.pixelPerBP()), BINDING_SITE_MIN_WIDTH);
          // Features get one pixel of slack on each side, and the first match in list order wins.
          if(mouse_x >= feature_x - 1 && mouse_x <= feature_x + feature_w + 1)
          {
            _feature_rolled_over = true;
            _rolled_over_feature = f;
            _rolled_over_region = selected_region;
      
            return _feature_rolled_over;
          }
        }
      }
      return false;
    }
    
     /**
      * Each entry's hot band is 8 pixels tall, starting 5 pixels down and repeating every 14:
      * entry 0 spans 5 to 13, entry 1 spans 19 to 27, entry 2 spans 33 to 41. Coordinates are
      * relative to the tracks' origin, so the box starts at minus the tag width.
      */
     public boolean overRegionDropbox(int mouse_x, int mouse_y)
    {
      
      int x = _regions_dropbox_origin[0];
      int y = _regions_dropbox_origin[1] + DROPBOX_BORDER;
      
      for(int b=0; b<_regions.length; b++)
      {
        if(mouse_x >= x && mouse_x <= x + _regions_dropbox_w && mouse_y >= y && mouse_y <= y + DROP_DOWN_BOX_W)
        {
          _regions_dropdown_rolled_over = true;
          _rolled_over_regions_dropdown = b;
          return true;
        }
        y += DROPBOX_LINE_H + DROPBOX_LINE_OFFSET;
      }
      return false;
    }
    
   
   
    /**
     * Picks the first slot whose right edge, at 20, 40, 60 or 80, is at or beyond the pointer. For
     * example, x 45 selects slot 2, right alignment. The caller has already checked the y range.
     * The layout is recomputed immediately.
     */
    public boolean overAlignmentSelector(int mouse_x, int mouse_y)
    {
      int x = ALIGNMENT_SELECTOR_OFFSET;
      for(int a=0; a<=REGION_ALIGNMENT_STRETCH; a++)
      {
        if(mouse_x <= x)
        {
          _region_alignment = a;
          setAlignmentAndScaleParameters();
          return true;
        }
        x += ALIGNMENT_SELECTOR_OFFSET;
      }
      return false;
    }
    
    
    
    /**
     * With the types list open, this tests its entries. When it is closed, it tests legend rows of
     * shown types across the full legend width. Both store a display position.
     */
    public boolean overSiteLegend(int mouse_x, int mouse_y)
    {
      int x, y;
      if(_site_types_dropped_down)
      {
        x = _site_types_dropbox_origin[0];
        y = _site_types_dropbox_origin[1] + DROPBOX_BORDER;
        
        for(int b=0; b<_binding_site_types.length; b++)
        {
          if(mouse_x >= x && mouse_x <= x + _site_types_dropbox_w && mouse_y >= y && mouse_y <= y + DROP_DOWN_BOX_W)
          {
            _site_types_dropdown_rolled_over = true;
            _rolled_over_site_types_dropdown = b;
            return true;
          }
          y += DROPBOX_LINE_H + DROPBOX_LINE_OFFSET;
        }
      }
      else
      {
        x = 0;
        y = BINDING_SITE_LEGEND_BORDER_W;
        
        for(int b=0; b<_binding_site_types.length; b++)
        {
          if(_binding_site_types[_binding_site_order[b]].show())
          { 
            if(mouse_x >= x && mouse_x <= x + _site_legend_w && mouse_y >= y && mouse_y <= y + BINDING_SITE_LEGEND_BOX_H)
            {
              _binding_site_type_rolled_over = true;
              _rolled_over_binding_site_type = b;
              return true;
            }
            y += BINDING_SITE_LEGEND_BOX_H + BINDING_SITE_LEGEND_BOX_OFFSET;
          }
        }
      }
      
      return false;
    }
  
  
    public boolean regionsPressed(int mouse_x, int mouse_y, boolean right_click)
    {
      textFont(_verdana_font_12);
      // The region label's hot area runs from the arrow's left edge to 4 pixels left of the
      // tracks, and 22 pixels up from their top.
      if(mouse_x >= -((int)textWidth(_region_label) + DROP_DOWN_BOX_W + DROP_DOWN_BOX_OFFSET + DROP_DOWN_BOX_OFFSET) && mouse_x <= -DROP_DOWN_BOX_OFFSET && mouse_y >= -22 && mouse_y <= 0)
      {
        _regions_dropdown_pressed = true;
        return true;
      }
      else if(_regions_dropped_down)
      {
        int x = _regions_dropbox_origin[0];
        int y = _regions_dropbox_origin[1] + DROPBOX_BORDER;
        
        for(int b=0; b<_regions.length; b++)
        {
          if(mouse_x >= x && mouse_x <= x + _regions_dropbox_w && mouse_y >= y && mouse_y <= y + DROP_DOWN_BOX_W)
          {
            // A left click marks the entry to toggle on release; a right click highlights it for
            // arrow-key reordering.
            if(!right_click)
              _regions_dropbox_pressed = true;
            else
              _regions_dropbox_highlighted = true;
            _pressed_regions_dropbox = b;
            return true;
          }
          y += DROPBOX_LINE_H + DROPBOX_LINE_OFFSET;
        }
        return false;
      }
      return false;
    }
    
    
    
    /**
     * Uses the same swatch geometry as render. The offset from the pointer to the swatch corner is
     * stored so the dragged copy is drawn where it was grabbed.
     */
    public boolean colorPickerPressed(int mouse_x, int mouse_y)
    {
      int x = 0;
      int y = 0;
      
      for(int c=0; c<NUM_SITE_COLORS/2; c++)
      {
        if(mouse_y >= y && mouse_y <= y + COLOR_PICKER_BOX_W && mouse_x >= x && mouse_x <= x + COLOR_PICKER_BOX_W)
        {
          _color_selected = true;
          _selected_color = c;
          _color_selected_box_offset[0] = x - mouse_x;
          _color_selected_box_offset[1] = y - mouse_y;
          return true;
        }
        x += COLOR_PICKER_BOX_W + COLOR_PICKER_BOX_OFFSET;
      }
      
      if(!_color_picker_one_row)
      {
        x = 0;
        y += COLOR_PICKER_BOX_W + COLOR_PICKER_BOX_OFFSET;
      }
      
      for(int c=NUM_SITE_COLORS/2; c<NUM_SITE_COLORS; c++)
      {
        if(mouse_y >= y && mouse_y <= y + COLOR_PICKER_BOX_W && mouse_x >= x && mouse_x <= x + COLOR_PICKER_BOX_W)
        {
          _color_selected = true;
          _selected_color = c;
          _color_selected_box_offset[0] = x - mouse_x;
          _color_selected_box_offset[1] = y - mouse_y;
          return true;
        }
        x += COLOR_PICKER_BOX_W + COLOR_PICKER_BOX_OFFSET;
      }
      x = 0;
      y += COLOR_PICKER_BUTTON_OFFSET * 2;
      
      textFont(_pixel_font_8);
      // The clear button sits 20 pixels below the top of the last swatch row; its width comes from
      // the same text measure as in render.
      if(mouse_x >= x && mouse_x <= x + textWidth("clear") + 4 && mouse_y >= y && mouse_y <= y + COLOR_PICKER_BOX_W)
      {
        _clear_button_selected = true;
        return true;
      }
      
      return false;
    }
    
    
    
    public boolean siteLegendPressed(int mouse_x, int mouse_y, boolean right_click)
    {
        textFont(_verdana_font_12);
        // The type label's hot area spans the label and its arrow, 16 pixels above the legend.
        int w = (int)textWidth(_type_label) + DROP_DOWN_BOX_OFFSET + DROP_DOWN_BOX_W;
        if(mouse_x >= 0 && mouse_x <= w && mouse_y >= -DROP_DOWN_BOX_W * 2 && mouse_y <= 0)
        {
          _site_types_dropdown_pressed = true;
          return true;
        }
        else if(_site_types_dropped_down)
        {
          int x = _site_types_dropbox_origin[0];
          int y = _site_types_dropbox_origin[1] + DROPBOX_BORDER;
          
          for(int b=0; b<_binding_site_types.length; b++)
          {
            if(mouse_x >= x && mouse_x <= x + _site_types_dropbox_w && mouse_y >= y && mouse_y <= y + DROP_DOWN_BOX_W)
            {
              if(!right_click)
                _site_types_dropbox_pressed = true;
              else
                _site_types_dropbox_highlighted = true;
              _pressed_site_types_dropbox = b;
              return true;
            }
            y += DROPBOX_LINE_H + DROPBOX_LINE_OFFSET;
          }
          return false;
        }
        else
        {
          // Boxes start at (10, 10) and step 15 pixels per shown type, the same as render.
          int x = BINDING_SITE_LEGEND_BOX_OFFSET * 2;
          int y = BINDING_SITE_LEGEND_BOX_OFFSET * 2;
                  
          for(int b=0; b<_binding_site_types.length; b++)
          {
            BindingSiteType bs_type = _binding_site_types[_binding_site_order[b]];
            if(bs_type.show())
            { 
              if(mouse_x >= x && mouse_x <= x + BINDING_SITE_LEGEND_BOX_W && mouse_y >= y && mouse_y <= y + BINDING_SITE_LEGEND_BOX_H)
              {
                // Uncolored boxes cannot be dragged, so the press ends here.
                if(bs_type.showColor() == DEFAULT_COLOR)
                  return false;
                _legend_site_color_selected = true;
                _selected_legend_site_color = b;
                _legend_site_color_box[0] = x;
                _legend_site_color_box[1] = y;
                _legend_site_color_box_offset[0] = x - mouse_x;
                _legend_site_color_box_offset[1] = y - mouse_y;
                return true;
              }
              
              y += BINDING_SITE_LEGEND_BOX_H + BINDING_SITE_LEGEND_BOX_OFFSET;
            }
          }
          return false;
        }
      }
    
    
    
    
    /**
     * Assigns the color to the shown type whose legend box contains the point, using the same
     * geometry as render. Returns false when no box is hit.
     */
    public boolean colorReleasedOverSiteLegend(int mouse_x, int mouse_y, int color)
    {
      int bs_x = BINDING_SITE_LEGEND_BOX_OFFSET * 2;
      int bs_y = BINDING_SITE_LEGEND_BOX_OFFSET * 2;
      for(int b=0; b<_binding_site_types.length; b++)
      {
        if(_binding_site_types[_binding_site_order[b]].show())
        {
          if(mouse_x >= bs_x && mouse_x <= bs_x + BINDING_SITE_LEGEND_BOX_W && mouse_y >= bs_y && mouse_y <= bs_y + BINDING_SITE_LEGEND_BOX_H)
          {
            _binding_site_types[_binding_site_order[b]].showColor(color);
            return true;
          }
          bs_y += BINDING_SITE_LEGEND_BOX_H + BINDING_SITE_LEGEND_BOX_OFFSET;
        }
      }
      return false;
    }

    
    /**
     * First copies the dragged color onto any box under the release, which can be the same box. If
     * the dragged box's corner ended more than one box width or height from where it started, the
     * source type reverts to uncolored. Example: a box at (10, 10) grabbed 5 pixels in and
     * released at (40, 12) has its corner at 35, so dx is 25, more than 20, and the source is
     * cleared.
     */
    public boolean legendSiteColorReleased(int mouse_x, int mouse_y)
    {
      colorReleasedOverSiteLegend(mouse_x, mouse_y, _binding_site_types[_binding_site_order[_selected_legend_site_color]].showColor());
      int dx = abs(mouse_x + _legend_site_color_box_offset[0] - _legend_site_color_box[0]);
      int dy = abs(mouse_y + _legend_site_color_box_offset[1] - _legend_site_color_box[1]);
      if((dx > BINDING_SITE_LEGEND_BOX_W) || (dy > BINDING_SITE_LEGEND_BOX_H))
      {

        _binding_site_types[_binding_site_order[_selected_legend_site_color]].showColor(DEFAULT_COLOR);
        return true;
      }
      return false;
    }
    
    /**
     * Swaps the highlighted entry with the one above it and moves the highlight along; the top
     * entry stays put. Types change only in _binding_site_order, while regions are swapped in
     * _regions itself, which also changes the track order.
     */
    public void upKeyPressed()
    {
      int new_pos_index;
      int tmp;
      if(_site_types_dropped_down && _site_types_dropbox_highlighted)
      {
        new_pos_index = _pressed_site_types_dropbox - 1;
        if(new_pos_index < 0)
          return;
        
        tmp = _binding_site_order[new_pos_index];
        _binding_site_order[new_pos_index] = _binding_site_order[_pressed_site_types_dropbox];
        _binding_site_order[_pressed_site_types_dropbox] = tmp;
        _pressed_site_types_dropbox = new_pos_index;
      }
      else if(_regions_dropped_down && _regions_dropbox_highlighted)
      {
        new_pos_index = _pressed_regions_dropbox - 1;
        if(new_pos_index < 0)
          return;
        
        Region tmp_region = _regions[new_pos_index];
        _regions[new_pos_index] = _regions[_pressed_regions_dropbox];
        _regions[_pressed_regions_dropbox] = tmp_region;
        _pressed_regions_dropbox = new_pos_index;
      }
    }
    
    
    /**
     * Same as upKeyPressed in the other direction; the last entry stays put.
     */
    public void downKeyPressed()
    {
      int new_pos_index;
      int tmp;
      if(_site_types_dropped_down && _site_types_dropbox_highlighted)
      {
        new_pos_index = _pressed_site_types_dropbox + 1;
        if(new_pos_index == _binding_site_types.length)
          return;
        
        tmp = _binding_site_order[new_pos_index];
        _binding_site_order[new_pos_index] = _binding_site_order[_pressed_site_types_dropbox];
        _binding_site_order[_pressed_site_types_dropbox] = tmp;
        _pressed_site_types_dropbox = new_pos_index;
      }
      else if(_regions_dropped_down && _regions_dropbox_highlighted)
      {
        new_pos_index = _pressed_regions_dropbox + 1;
        if(new_pos_index == _regions.length)
          return;
        
        Region tmp_region = _regions[new_pos_index];
        _regions[new_pos_index] = _regions[_pressed_regions_dropbox];
        _regions[_pressed_regions_dropbox] = tmp_region;
        _pressed_regions_dropbox = new_pos_index;
      }
    }
  }
  
  static public void main(String[] args) {

    // Starts the sketch with a white background behind the window.
    PApplet.main(new String[] {"--bgcolor=#FFFFFF", "inSite" });

  }
  
  // Data types
  class BasicRegion
  {
    /**
     * _stop is inclusive: a start of 100 with a length of 10 gives 109. The setters do not update
     * it, so computeStop must run after them.
     */
    long _start;
    long _stop;
    long _len;
    /**
     * Offsets from the owning region's start, filled in by computeRelativeStartStop.
     */
    long _relative_start;
    long _relative_stop;
    
    String _tag;
    
    /**
     * Leaves every field unset. readRegionFile fills in start and length and then calls
     * computeStop.
     */
    BasicRegion() {}
    
    BasicRegion(long start, long len, String tag)
    {
      _start = start;
      _len = len;
      _tag = tag;
      
      computeStop();
    }
    
    public void tag(String t) { _tag = t; }
    
    public void start(long s) { _start = s; }
    
    public void len(long l) { _len = l; }
    
    public long start() { return _start; }
    
    public long len() { return _len; }
    
    public long stop() { return _stop; }
    
    public String tag() { return _tag; }
    
    public long relativeStart() { return _relative_start; }
    
    public void computeStop() { _stop = _start + _len - 1; }
    
    /**
     * start is the owning region's first base, so a site at 1500 in a region starting at 1000 gets
     * a relative start of 500.
     */
    public void computeRelativeStartStop(long start)
    {
      _relative_start = _start - start;
      _relative_stop = _stop - start;
    }
  }
  
  class Feature extends BasicRegion
  {
    Feature (long start, long len, String tag)
    {
      super(start, len, tag);
    }
  }
  
  class BindingSite extends BasicRegion
  {
    
    /**
     * Index into _binding_site_types, assigned in readRegionFile.
     */
    int _type;
    float _strength;
    
    BindingSite(long start, long len, int type, float strength)
    {
      // Binding sites always carry an empty tag.
      super(start, len, "");
      _type = type;
      _strength = strength;
    }
    
    public int type() { return _type; }
    
    public float strength() { return _strength; }
  }
  
  class Region extends BasicRegion
  { 
    /**
     * Raw lists; bindingSite and feature cast each element back.
     */
    ArrayList _binding_sites = new ArrayList();
    ArrayList _features = new ArrayList();
    
    float _pixel_per_bp;
    int _render_start, _render_stop;
    
    /**
     * Starts true; the regions drop box toggles it.
     */
    boolean _show;
    
    Region()
    {
      super();
      _show = true;
    }
    
    Region(long start, long len, String tag) {
      super(start, len, tag);
      _show = true;
    }
    
    public void addBindingSite(BindingSite bs) { _binding_sites.add(bs); }
    
    public void addFeature(Feature f) { _features.add(f); }
    
    /**
     * Longest first, so shorter sites are drawn later and sit on top.
     */
    public void sortBindingSites()
    {
      Collections.sort(_binding_sites, new BindingSiteLengthComparator());
    }
    
    public void show(boolean s) { _show = s; }
    
    public boolean show() { return _show; }
    
    public BindingSite bindingSite(int b) { return (BindingSite)_binding_sites.get(b); }
    
    public Feature feature(int f) { return (Feature)_features.get(f); }
    
    public int numBindingSites() { return _binding_sites.size(); }
    
    public int numFeatures() { return _features.size(); }
    
    public void pixelPerBP(float ppbp) { _pixel_per_bp = ppbp; }
    
    public float pixelPerBP() { return _pixel_per_bp; }
    
    public void renderStartStop(int start, int stop)
    {
      _render_start = start;
      _render_stop = stop;
    }
    
    public int renderStart() { return _render_start; }
    
    public int renderStop() { return _render_stop; }

    /**
     * Uses this region's start, so it must run after the start is known and after the start and
     * stop markers are added.
     */
    public void setRelativeStartsAndStops()
    {
      for(int b=0; b<numBindingSites(); b++)
        bindingSite(b).computeRelativeStartStop(_start);
      
      for(int f=0; f<numFeatures(); f++)
        feature(f).computeRelativeStartStop(_start);
    }
    
    /**
     * Adds zero-length markers at the first and last base. computeStop must run first so _stop is
     * current.
     */
    public void addStartStopFeatures()
    {
      addFeature(new Feature(_start, 0, ""));
      addFeature(new Feature(_stop, 0, ""));
    }
  }
  
  /**
   * A type starts shown and uncolored. Its minimum and maximum strength scale every bar of the
   * type.
   */
  class BindingSiteType
  {
    String _tag;
    
    boolean _show;
    int _show_color;
    
    float _min_strength, _max_strength;
    
    
    BindingSiteType (String tag)
    {
      _tag = tag;
      _show = true;
      _show_color = DEFAULT_COLOR;
    }
    
    public String tag() { return _tag; }
    
    public void show(boolean s) { _show = s; }
    
    public void showColor(int color) { _show_color = color; }
    
    public boolean show() { return _show; }
    
    public int showColor() { return _show_color; }
    
    public void minMaxStrength(float min, float max) { _min_strength = min; _max_strength = max; }
   
    public float minStrength() { return _min_strength; }
    
    public float maxStrength() { return _max_strength; }
    
    /**
     * Divisor when scaling bar heights in render and in the hit test.
     */
    public float maxMinusMinStrength() { return (_max_strength - _min_strength); }
  }
  
  
  
  /**
   * Created in setup before the viewer is built.
   */
  public static PFont _pixel_font_8;
  public static PFont _pixel_font_8b;
  public static PFont _verdana_font_12;
  public static PFont _verdana_font_16;
  public static PFont _verdana_font_30;

  
  // Data
  public static Region[] _regions;
  /**
   * Length of the longest shown region, set by determineMaxRegionLength.
   */
  public static long _regions_max_len;
  String _region_label;
  
  /**
   * Types are numbered in order of first appearance across the region files. _binding_site_order
   * maps a display position to a type number and starts as the identity.
   */
  public static BindingSiteType[] _binding_site_types;
  public static int[] _binding_site_order;
  String _type_label;
  /**
   * Lower end of every type's strength scale, from GLOBAL_MIN_VALUE in the config; 0 if the key is
   * absent.
   */
  float _global_min_v = 0;
  
  
  // Read in data files.
  ArrayList types = new ArrayList();
  /**
   * Each line is split on whitespace, and only the first token after a key is used, so labels
   * cannot contain spaces. REGION: lines may repeat and keep their order. Unknown keys are
   * skipped. Region files are read only after the whole config, so key order does not matter. The
   * summary prints index 0 of both arrays, so at least one region and one type are expected.
   */
  public void readConfigFile(String config_file)
  {
    // Read config file and read in the region data.
    println("Reading config file...");
    String[] lines = loadStrings(config_file);
    String[] strs;
    int l = 0;
    
    ArrayList regions = new ArrayList();
    boolean global_min_normalization = false;
    
    while(l < lines.length)
    {
      strs = splitTokens(lines[l++]);
      
      if(strs.length == 0)
        continue;
      
      else if(strs[0].equals("REGION:"))
        regions.add(strs[1]);
      else if(strs[0].equals("REGION_LABEL:"))
        _region_label = strs[1];
      else if(strs[0].equals("TYPE_LABEL:"))
        _type_label = strs[1];
      else if(strs[0].equals("NORMALIZATION:"))
      {
        // Matches "global" in any letter case; any other value keeps per-type normalization.
        if(strs[1].equalsIgnoreCase("global"))
          global_min_normalization = true;
      }
      else if(strs[0].equals("GLOBAL_MIN_VALUE:"))
        _global_min_v = parseFloat(strs[1]);
    }
    
    _regions = new Region[regions.size()];
    for(int i=0; i<regions.size(); i++)
    {
      _regions[i] = readRegionFile((String)regions.get(i));
    }
    
    print("    regions: " + _regions[0].tag());
    for(int i=1; i<regions.size(); i++)
    {
      print(", " + _regions[i].tag());
    }
    println();
    
    _binding_site_types = new BindingSiteType[types.size()];
    _binding_site_order = new int[types.size()];
    for(int i=0; i<types.size(); i++)
    {
      _binding_site_types[i] = new BindingSiteType((String)types.get(i));
      _binding_site_order[i] = i;
    }
    
    print("    binding site types: " + _binding_site_types[0].tag());
    for(int i=1; i<_binding_site_types.length; i++)
    {
      print(", " + _binding_site_types[i].tag());
    }
    println();
    
    determineMinMaxStrengths(global_min_normalization);
  }
  
  
  
  /**
   * Tokens are split on commas, spaces and colons. Lines starting with ## are skipped, and the #
   * headers are matched in any letter case. A binding_site line is start, length, type tag and an
   * optional strength that defaults to 1. A feature or annotation line is start, length and an
   * optional tag.
   */
  public Region readRegionFile(String r_file)
  {
    String[] lines = loadStrings(r_file);
    int l = 0;
    String[] strs;
    
    Region region = new Region();
    
    while(l < lines.length)
    {
      // Colons are separators, so a header such as #START: 1000 splits into two tokens.
      strs = splitTokens(lines[l++], ", :");
      if(strs.length == 0)
        continue;
      
      if(strs[0].startsWith("##"))
        continue;
      else if(strs[0].equalsIgnoreCase("#NAME"))
      {
        region.tag(strs[1]);
      }
      else if(strs[0].equalsIgnoreCase("#START"))
        region.start(Long.parseLong(strs[1]));
      else if(strs[0].equalsIgnoreCase("#LENGTH"))
        region.len(Long.parseLong(strs[1]));
      else if(strs[0].equalsIgnoreCase("binding_site"))
      {
        int type = -1;
        // Linear search of the shared tag list; a new tag is appended and gets the next number.
        for(int i=0; i<types.size(); i++)
        {
          if(strs[3].equals(types.get(i)))
            type = i;
        }
        if(type == -1)
        {
          types.add(strs[3]);
          type = types.size() - 1;
        }
        
        float strength = 1;
        // The strength is read only when the line has exactly five tokens; a feature tag only with
        // exactly four.
        if(strs.length == 5)
          strength = Float.parseFloat(strs[4]);
        
        // Start and length go through Integer.parseInt, so they must fit in an int although the
        // fields are long.
        region.addBindingSite( new BindingSite(Integer.parseInt(strs[1]), Integer.parseInt(strs[2]), type, strength) );
      }
      else if(strs[0].equalsIgnoreCase("feature") || strs[0].equalsIgnoreCase("annotation"))
      {
        String tag = "";
        if(strs.length == 4)
          tag = strs[3];
        
        region.addFeature(new Feature(Integer.parseInt(strs[1]), Integer.parseInt(strs[2]), tag));
      }
    }
    // The order matters: the stop comes first, then the markers that use it, then the relative
    // offsets that include the markers, and finally the sort.
    region.computeStop();
    region.addStartStopFeatures();
    region.setRelativeStartsAndStops();
    
    region.sortBindingSites();
    
    return region;
  }
  
  // A brute force algorithm for normalization purposes.
  public void determineMinMaxStrengths(boolean global_min_normalization)
  {
    // Global mode gives every type one range, from _global_min_v up to the largest strength of any
    // site.
    if(global_min_normalization)
    {
      float min = Float.MAX_VALUE;
      float max = -Float.MAX_VALUE;
      
      for(int r=0; r<_regions.length; r++)
      {
        for(int b=0; b<_regions[r].numBindingSites(); b++)
        {
          min = min(min, _regions[r].bindingSite(b).strength());
          max = max(max, _regions[r].bindingSite(b).strength());
        }
      }
      
      min = _global_min_v;
        
      for(int t=0; t<_binding_site_types.length; t++)
      {
        _binding_site_types[t].minMaxStrength(min, max);
      }
    }
    else
    {
      float min;
      float max;
      
      // Per-type mode gives each type its own upper bound, the largest strength among its sites,
      // while the lower bound is _global_min_v for every type.
      for(int t=0; t<_binding_site_types.length; t++)
      {
        min = Float.MAX_VALUE;
        max = -Float.MAX_VALUE;
          
        for(int r=0; r<_regions.length; r++)
        {
          for(int b=0; b<_regions[r].numBindingSites(); b++)
          {
            if(_regions[r].bindingSite(b).type() == t)
            {
              min = min(min, _regions[r].bindingSite(b).strength());
              max = max(max, _regions[r].bindingSite(b).strength());
            }
          }
        }
        min = _global_min_v;
        _binding_site_types[t].minMaxStrength(min, max);
      }
    }
  }
  
  
  /**
   * Only shown regions count, so hiding the longest region rescales the others. If no region is
   * shown, the value stays Long.MIN_VALUE.
   */
  public void determineMaxRegionLength()
  {
    long m = Long.MIN_VALUE;
    for(int r=0; r<_regions.length; r++)
    {
      if(_regions[r].show())
        m = (long)max(m, _regions[r].len());
    }
    _regions_max_len = m;
  }
  
  
  
  /**
   * Pointer position relative to the viewer origin. render subtracts _regions_origin again to
   * place the roll-over text in the tracks' frame.
   */
  public int mouseXInRegionView()
  {
    return mouseX - _region_view_origin[0];
  }
  
  
  public int mouseYInRegionView()
  {
    return mouseY - _region_view_origin[1];
  }

}
