/*
 * Builds a grid of symbol instances inside a movie-clip command from a tabular data source. Each
 * data record (the header row excluded) fills one cell in row-major order with a copy of a symbol,
 * named by its "clip" column or by a default symbol, and that copy is processed against a context
 * holding the record's column values. doCommand drives everything: it reads and checks properties,
 * loads the data, and optionally adds a label row and column taken from an external or default
 * symbol file. It then sizes uniform cells from the command rectangle and the border thickness,
 * and scales, aligns and inserts each cell, adding a border lattice from createGridShape and a
 * mask from createBackground. The helpers read instance fields that doCommand sets first, so they
 * only work once a call is under way.
 */
package com.lanvadex.generator.commands;

import com.lanvadex.generator.api.Color;
import com.lanvadex.generator.api.Context;
import com.lanvadex.generator.api.FillStyle;
import com.lanvadex.generator.api.GeneratorApiException;
import com.lanvadex.generator.api.LineStyle;
import com.lanvadex.generator.api.Matrix;
import com.lanvadex.generator.api.Rect;
import com.lanvadex.generator.api.Script;
import com.lanvadex.generator.api.Shape;
import com.lanvadex.generator.app.CacheManager;
import com.lanvadex.generator.app.FlashCommandException;
import com.lanvadex.generator.app.FlashEnvironment;
import com.lanvadex.generator.app.GenVector;
import com.lanvadex.generator.app.GenericCommand;
import com.lanvadex.generator.app.UrlDataSource;
import com.lanvadex.generator.platform.Mac;
import com.lanvadex.generator.utils.PropertyParser;
import com.lanvadex.generator.utils.Tokenizer;

import java.io.File;
import java.util.Properties;

public class TableCommand extends GenericCommand {
    /**
     * Holds the API objects created during one doCommand call; most are registered through
     * pool.add and freed together by pool.release(), while per-cell contexts are freed one at a
     * time with pool.release(obj).
     */
    GenVector pool;
    /**
     * context, properties, environment and parentScript are copies of doCommand's arguments, kept
     * so the helpers can resolve properties and look up symbols without being passed them.
     */
    Context context;
    Properties properties;
    /**
     * Rows of the data source: row 0 is the header of column names and each later row is one
     * record; it is assigned in doCommand only when a datasource is named.
     */
    String[][] dataTable;
    FlashEnvironment environment;
    Script parentScript;

    // scale modes: 1 = auto, 2 = fixed, 3 = entered value, 4 = entered width
    private int scaleMode = 1;
    /**
     * parseScale writes scaleMode and scaleValue; doCommand parses labelsizing first and copies
     * the result into the label pair below, then parses sizing, which leaves the cell settings in
     * this pair.
     */
    private float scaleValue = 1;

    /**
     * Scale mode and value used only for label cells (row 0 when column labels are on, column 0
     * when row labels are on), with the same mode numbers as scaleMode.
     */
    private int labelScaleMode = 1;
    private float labelScaleValue = 1;

    /**
     * Finds a column by its header name, ignoring case, and returns its index; it returns -1 when
     * no table is loaded or no header matches, and the first match wins if headers repeat.
     */
    private int columnIndex(String name) {
        int n;
        if (dataTable == null) {
            return -1;
        }

        for (n = 0; n < dataTable[0].length; ++n) {
            if (dataTable[0][n].equalsIgnoreCase(name)) {
                return n;
            }
        }
        return -1;
    }

    /**
     * Reads a command property, using an empty string when it is absent, and passes it through
     * context.apply, so callers get the context's result rather than the raw text.
     */
    private String resolveProperty(String property) {
        return context.apply(properties.getProperty(property, ""));
    }

    /**
     * Returns deflt for the word default in any case or for text that Integer.valueOf rejects; for
     * example "12" gives 12, while "12px" or "" gives deflt.
     */
    int parseIntOrDefault(String value, int deflt) {
        int temp;
        temp = deflt;
        if (!value.equalsIgnoreCase("default")) {
            try {
                temp = Integer.valueOf(value).intValue();
            } catch (NumberFormatException e) {
                temp = deflt;
            }
        }
        return temp;
    }

    /**
     * Resolves a property through the context and parses it as an int, falling back to deflt.
     */
    private int propertyInt(String property, int deflt) {
        String value = resolveProperty(property);
        return parseIntOrDefault(value, deflt);
    }

    /**
     * Builds a closed rectangle shape over the given bounds, filled and outlined in one color;
     * doCommand uses it as the command's mask.
     */
    private Shape createBackground(Rect rect) {
        Shape tableShape = null;
        try {

            FillStyle fillStyle = (FillStyle) pool.add(new FillStyle());
            FillStyle fillStyle2 = (FillStyle) pool.add(new FillStyle());
            Color color = (Color) pool.add(new Color());
        
            // Both fill and outline use this single color, and fillStyle2 is passed as the shape's
            // second fill style exactly as it was created.
            color.setRgb(0x00FFFFFF);
            fillStyle.setColor(color);
            LineStyle lineStyle = (LineStyle) pool.add(new LineStyle());
            lineStyle.setWidth(1);
            lineStyle.setColor(color);
            tableShape = (Shape) pool.add(new Shape());
            tableShape.setFillStyle(fillStyle, fillStyle2);
            tableShape.setLineStyle(lineStyle);
            // The path starts and ends at the minimum corner, so the outline is a closed rectangle
            // matching the bounds.
            tableShape.moveTo(rect.getXMin(), rect.getYMin());
            tableShape.lineTo(rect.getXMax(), rect.getYMin());
            tableShape.lineTo(rect.getXMax(), rect.getYMax());
            tableShape.lineTo(rect.getXMin(), rect.getYMax());
            tableShape.lineTo(rect.getXMin(), rect.getYMin());
        } catch (GeneratorApiException e) {
            // Any API failure yields null, which doCommand passes straight to setCommandMask.
            tableShape = null;
        }
        return tableShape;
    }

    /**
     * Builds the border lattice as an outer frame plus four inset edges per cell, each edge light
     * or dark depending on its side; the two colored shapes are merged into one. width is the
     * border thickness.
     */
    private Shape createGridShape(Rect bounds, int numRows, int numCols, String key, int width) {
        Shape columnLinesShape = null;
        Shape rowLinesShape = null;
        int rowColor;
        Shape temp;
        try {
            columnLinesShape = (Shape) pool.add(new Shape());
            Color fillColor = (Color) pool.add(new Color());
            Color darkFillColor;
            // The light shape uses the border color string directly, while the dark shape uses
            // Color.getReducedColor of the same RGB value, so every edge below is drawn in one of
            // these two tones.
            fillColor.setRGBValue(key);

            LineStyle lineStyle = (LineStyle) pool.add(new LineStyle());
            // The stroke is 20 for thicknesses up to 20 and 25 above that; the thickness itself
            // only controls the insets below.
            lineStyle.setWidth(width <= 20 ? 20 : 25);
            lineStyle.setColor(fillColor);

            columnLinesShape.setLineStyle(lineStyle);
            rowLinesShape = (Shape) pool.add(new Shape());
            rowColor = Color.getReducedColor(Color.getRGBValue(key));
            darkFillColor = (Color) pool.add(new Color());
            darkFillColor.setRgb(rowColor);

            LineStyle lineStyle2 = (LineStyle) pool.add(new LineStyle());
            lineStyle2.setWidth(width <= 20 ? 20 : 25);
            lineStyle2.setColor(darkFillColor);

            rowLinesShape.setLineStyle(lineStyle2);

            int x, y, dx, dy, shiftX, shiftY;
            float w, h;

            x = bounds.getXMin();
            y = bounds.getYMin();
            dx = bounds.getXMax();
            dy = bounds.getYMax();
            int borderOffset = width;
            // The drawing area is pulled in by 15 on every side of the given bounds before the
            // frame and cells are laid out.
            x += 15;
            dx -= 15;
            y += 15;
            dy -= 15;

            w = dx - x;
            h = dy - y;

            // Half the thickness is the inset of each cell edge from the cell boundary, and edges
            // next to the outer frame use twice that; for width 20, column 0's left edge sits at x
            // + 20 and later columns' at their left boundary + 10.
            shiftX = width >> 1;
            shiftY = width >> 1;

            // bottom and right edges
            columnLinesShape.moveTo(x, dy);
            columnLinesShape.lineTo(dx, dy);
            columnLinesShape.lineTo(dx, y);
            // top and left edges
            rowLinesShape.moveTo(dx, y);
            rowLinesShape.lineTo(x, y);
            rowLinesShape.lineTo(x, dy);

            //
            // build the interior lattice
            //
            int width_cell = (int) (w / numCols);
            int height_cell = (int) (h / numRows);
            int x1, x2;
            int y1, y2;
            int temp_x = x;

            // vertical cell edges: left edge in the light color, right edge in the dark color
            for (int col = 0; col < numCols; col++) {
                int cell_y = y;
                // x1 and x2 are this column's inset left and right edges; each row of the column
                // gets its own pair of short vertical segments running from the inset top y1 to
                // the inset bottom y2.
                x1 = col == 0 ? temp_x + 2 * shiftX : temp_x + shiftX;
                x2 = col == numCols - 1 ? temp_x + width_cell - 2 * shiftX :
                     temp_x + width_cell - shiftX;
                for (int row = 0; row < numRows; row++) {
                    y1 = row == 0 ? cell_y + 2 * shiftY : cell_y + shiftY;
                    y2 = row == numRows - 1 ? cell_y + height_cell - 2 * shiftY :
                         cell_y + height_cell - shiftY;
                    columnLinesShape.moveTo(x1, y1);
                    columnLinesShape.lineTo(x1, y2);
                    rowLinesShape.moveTo(x2, y1);
                    rowLinesShape.lineTo(x2, y2);
                    cell_y += height_cell;
                }
                temp_x += width_cell;
            }
            int temp_y = y;

            // horizontal cell edges: top edge in the light color, bottom edge in the dark color
            for (int row = 0; row < numRows; row++) {
                // temp_x restarts at the left of the drawing area for each row, while temp_y steps
                // down by one cell height per row.
                temp_x = x;
                y1 = row == 0 ? temp_y + 2 * shiftY : temp_y + shiftY;
                y2 = row == numRows - 1 ? temp_y + height_cell - 2 * shiftY :
                     temp_y + height_cell - shiftY;
                for (int col = 0; col < numCols; col++) {
                    x1 = col == 0 ? temp_x + 2 * shiftX : temp_x + shiftX;
                    x2 = col == numCols - 1 ? temp_x + width_cell - 2 * shiftX :
                         temp_x + width_cell - shiftX;
                    columnLinesShape.moveTo(x1, y1);
                    columnLinesShape.lineTo(x2, y1);
                    rowLinesShape.moveTo(x1, y2);
                    rowLinesShape.lineTo(x2, y2);
                    temp_x += width_cell;
                }
                temp_y += height_cell;
            }
            // The dark segments are appended to the light shape, so the single returned Shape
            // carries both line styles; on any API failure the method returns null instead.
            columnLinesShape.append(rowLinesShape);
            temp = columnLinesShape;
        } catch (GeneratorApiException e) {
            temp = null;
        }
        return temp;
    }

    /**
     * Looks up a symbol by name in the command's parent script and then in the environment
     * template; the result goes through pool.add and is null when neither holds the name.
     */
    private Script findSymbol(String clipName) {
        Script script;
        script = (Script) pool.add(parentScript.findScript(clipName));
        if (script == null) {
            script = (Script) pool.add(environment.getTemplate().findScript(clipName));
        }
        return script;
    }

    /**
     * Uses the same two-step lookup but searches the given script first; it is used for label
     * symbols in the external symbol file.
     */
    private Script findSymbolIn(Script s, String clipName) {
        Script script;
        script = (Script) pool.add(s.findScript(clipName));
        if (script == null) {
            script = (Script) pool.add(environment.getTemplate().findScript(clipName));
        }
        return script;
    }

    /**
     * Splits a string into the Tokenizer's tokens in two passes, one to count and one to fill the
     * array; doCommand treats a zero-length result as no labels.
     */
    private String[] tokenize(String value) {
        int token_count;
        String token_string;
        Tokenizer tokenizer = new Tokenizer(value);
        String[] token_array;

        token_count = 0;
        for (token_string = tokenizer.nextToken(); token_string != null;
             token_string = tokenizer.nextToken()) {
            token_count++;
        }
        // reset lets the second pass read the same tokens again, so the array is sized to exactly
        // the first-pass count.
        tokenizer.reset();
        token_array = new String[token_count];
        for (int i = 0; i < token_count; i++) {
            token_array[i] = tokenizer.nextToken();
        }
        return token_array;
    }

    /**
     * Sets the scaleMode and scaleValue fields from one sizing-style parameter: auto gives mode 1,
     * fixed gives mode 2, and double and half give mode 3 with factors 2 and 0.5.
     */
    private void parseScale(PropertyParser propertyParser, String param) {
        // Defaults are restored first, so an absent parameter yields auto mode with value 1 rather
        // than the previous call's result.
        scaleMode = 1;
        scaleValue = 1;

        if (propertyParser.HasParam(param)) {
            if (propertyParser.ParamEquals(param, "auto")) {
                scaleMode = 1;
                scaleValue = 1;
            }
            else if (propertyParser.ParamEquals(param, "fixed")) {
                scaleMode = 2;
                scaleValue = 1;
            }
            else if (propertyParser.ParamEquals(param, "double")) {
                scaleMode = 3;
                scaleValue = 2;
            }
            else if (propertyParser.ParamEquals(param, "half")) {
                scaleMode = 3;
                scaleValue = 0.5f;
            }
            else {
                // Any other text is read as a float factor in mode 3, so 1.5 scales every symbol
                // by 1.5; if parsing fails, the error is logged and the mode falls back to auto,
                // which ignores scaleValue.
                scaleValue = propertyParser.GetFloatParam(param, 1.0f);
                scaleMode = 3;
                if (!propertyParser.Suceeded() && propertyParser.HasParam(param)) {
                    logError(propertyParser.GetEnvironment(), "scaleParamErr",
                             propertyParser.GetStringParam(param));
                    scaleMode = 1;
                }
            }
        }
    }

    /**
     * Lays out the table for the command at index: validates the properties, loads data and label
     * symbols, builds one processed symbol copy per cell, then scales, positions and inserts them,
     * along with the border grid and mask, into the command's script.
     */
    public void doCommand(FlashEnvironment environment, Script script, Context
                          context, int index, Properties properties) throws
            FlashCommandException {
        parentScript = script;
        this.environment = environment;
        this.context = context;
        this.properties = properties;
        // A fresh pool per call collects the objects this command creates.
        pool = new GenVector(16);
        Script table = null;
        try {
            // The command's own script is the container that cells are inserted into; without it
            // the command stops with a FlashCommandException.
            table = (Script) pool.add(parentScript.getCommandScript(index));
            String value;
            if (table == null) {
                throw new FlashCommandException("movie clip missing");
            }
            String datasource;

            datasource = resolveProperty("datasource");

            PropertyParser propertyParser = new PropertyParser(this.getClass().
                    getName(),
                    environment, context,
                    properties);

            // Order matters here: parseScale writes shared fields, so the label settings are
            // copied out before the sizing parse overwrites scaleMode and scaleValue.
            parseScale(propertyParser, "labelsizing");
            labelScaleMode = scaleMode;
            labelScaleValue = scaleValue;

            parseScale(propertyParser, "sizing");
            boolean autoScale = resolveProperty("sizing").equalsIgnoreCase(
                    getResourceString(environment, "auto"));
            boolean autoLabelScale = resolveProperty("labelsizing").equalsIgnoreCase(
                    getResourceString(environment, "auto"));

            value = "";
            // Unrecognised alignment words are logged and treated as center, as is a missing
            // parameter; vertical alignment below follows the same rule.
            if (propertyParser.HasParam("halign")) {
                if (propertyParser.ParamEquals("halign", "left")) {
                    value = "left";
                }
                else if (propertyParser.ParamEquals("halign", "right")) {
                    value = "right";
                }
                else if (propertyParser.ParamEquals("halign", "center")) {
                    value = "center";
                }
                else {
                    value = "center";
                    logError(environment, "alignErr", propertyParser.GetStringParam("halign"));
                }
            }
            else {
                value = "center";
            }

            String hAlign = value;

            value = "";
            if (propertyParser.HasParam("valign")) {
                if (propertyParser.ParamEquals("valign", "top")) {
                    value = "top";
                }
                else if (propertyParser.ParamEquals("valign", "bottom")) {
                    value = "bottom";
                }
                else if (propertyParser.ParamEquals("valign", "center")) {
                    value = "center";
                }
                else {
                    value = "center";
                    logError(environment, "alignErr", propertyParser.GetStringParam("valign"));
                }
            }
            else {
                value = "center";
            }

            String vAlign = value;

            boolean drawBorders = true;
            // borders accepts on, off or an integer, where any non-zero value means on; text that
            // is none of these is logged and leaves borders on.
            if (propertyParser.HasParam("borders")) {
                if (propertyParser.ParamEquals("borders", "on")) {
                    drawBorders = true;
                }
                else if (propertyParser.ParamEquals("borders", "off")) {
                    drawBorders = false;
                }
                else {
                    int tempBorder = propertyParser.GetIntParam("borders", 1);

                    if (!propertyParser.Suceeded()) {
                        logError(environment, "borderErr",
                                 propertyParser.
                                 GetStringParam("borders"));
                    }
                    else {
                        drawBorders = tempBorder == 0 ? false : true;
                    }
                }
            }

            String borderColor = "";
            // The color is only checked here by parsing it; an unparsable color is logged and
            // replaced with black, which is also the default.
            if (propertyParser.HasParam("bordercolor")) {
                borderColor = propertyParser.GetStringParam("bordercolor");
                try {
                    Color.getRGBValue(borderColor);
                }
                catch (GeneratorApiException e) {
                    logError(environment, "colorErr",
                             propertyParser.GetStringParam("bordercolor"));
                    borderColor = "black";
                }
            }
            else {
                borderColor = "black";
            }

            // Thickness defaults to 20; zero or a negative value disables borders, and disabled
            // borders force the thickness to 0 so cells sit directly next to each other.
            int borderThickness = 20;
            if (propertyParser.HasParam("borderthickness")) {
                borderThickness = propertyParser.GetIntParam("borderthickness", 20);
                if (borderThickness <= 0) {
                    drawBorders = false;
                }
            }

            if (drawBorders == false) {
                borderThickness = 0;
            }

            // rows of 0, which is also the default, means the row count is derived from the data
            // later; cols must be positive because the record count is divided by it below.
            int rows = propertyInt("rows", 0);
            int cols = propertyInt("cols", 0);

            if (rows < 0) {
                logError(environment, "RowFormatError", "");
                pool.release();
                return;
            }
            else if (cols <= 0) {
                logError(environment, "ColFormatError", "");
                pool.release();
                return;
            }

            // Each label list is split by Tokenizer, and a non-empty list turns on the matching
            // label row or column.
            String colLabelsString = resolveProperty("clabels");
            String rowLabelsString = resolveProperty("rlabels");

            String[] colLabels = tokenize(colLabelsString);
            String[] rowLabels = tokenize(rowLabelsString);

            boolean addColLabels = colLabels.length != 0 ? true : false;
            boolean addRowLabels = rowLabels.length != 0 ? true : false;
            boolean addLabels = (!addColLabels && !addRowLabels) ? false : true;

            String labelType;
            String labelClipName;
            labelType = resolveProperty("labelformat");
            // labelformat is matched against resource strings to pick one of three label clip
            // names; anything else uses tableLabel1 and is logged only when the parameter was
            // actually given.
            if (labelType.equalsIgnoreCase(getResourceString(environment, "Arial"))) {
                labelClipName = "tableLabel1";
            }
            else if (labelType.equalsIgnoreCase(getResourceString(environment, "Times"))) {
                labelClipName = "tableLabel2";
            }
            else if (labelType.equalsIgnoreCase(getResourceString(environment, "Courier"))) {
                labelClipName = "tableLabel3";
            }
            else {
                labelClipName = "tableLabel1";
                if (propertyParser.HasParam("labelformat")) {
                    logError(environment, "labelFormatErr", propertyParser.GetStringParam("labelformat"));
                }
            }

            if (colLabels.length != 0 && !addColLabels) {
                logError(environment, "ColLabelCountError",
                         new Integer(cols).toString() + " != " +
                         new Integer(colLabels.length).toString());
            }
            if (rowLabels.length != 0 && !addRowLabels) {
                logError(environment, "RowLabelCountError",
                         new Integer(rows).toString() + " != " +
                         new Integer(rowLabels.length).toString());
            }
            //load external symbols, if specified
            String tempURL = properties.getProperty("mediafile", "");
            String externalSymbolsUrl = (String) context.apply(tempURL);
            Script external_table = null;
            Script external_rowLabelObject = null;
            Script external_colLabelObject = null;

            // Label symbols are loaded only when some label list is non-empty; otherwise
            // external_table stays null and no label objects are looked up.
            if (addLabels) {
                if (externalSymbolsUrl != null && !externalSymbolsUrl.equals("")) {
                    boolean succ = true;
                    File mediaFile;
                    // On a Mac platform the path is first converted with makeJavaPretty; if that
                    // does not name an existing file, the same path without its first character is
                    // tried.
                    Mac mac = Mac.getMac();
                    if (mac != null) {
                        String prettyUrl =
                                mac.makeJavaPretty(externalSymbolsUrl);
                        mediaFile = new File(prettyUrl);
                        if (!mediaFile.exists() || !mediaFile.isFile()) {
                            mediaFile =
                                    new File(prettyUrl.substring(1));
                        }
                    }
                    else {
                        mediaFile = new File(externalSymbolsUrl);
                    }
                    // A relative path is resolved against environment.getDirectory() before the
                    // existence check.
                    if (!mediaFile.isAbsolute()) {
                        mediaFile = new File(environment.getDirectory(),
                                             mediaFile.getPath());
                    }
                    if (mediaFile.exists() && mediaFile.isFile()) {
                        succ = true;
                    }
                    else {
                        succ = false;
                    }
                    if (succ) {
                        external_table = (Script) pool.add(new Script());
                        // The file is loaded for export except in preview mode.
                        boolean forExport = !environment.getPreviewMode();
                        external_table.setFile(mediaFile.getPath(),
                                forExport);
                    }
                    else {
                        logError(environment, "MediaFileError", externalSymbolsUrl);
                    }
                }
                // When no media file was given or it could not be found, the environment's default
                // symbols are used; if these are also null, the label objects stay null.
                if (external_table == null) {
                    external_table = environment.loadDefaultSymbols();
                    if (external_table != null) {
                        pool.add(external_table);
                    }
                }
                if (external_table != null) {
                    // Prepare the external font manager. (Data structures.)
                    CacheManager cacheManager = environment.getCacheManager();
                    if (cacheManager != null) {
                        cacheManager.loadExternalFonts(environment, external_table);
                    }

                    // The row label object is looked up by the chosen clip name. When a custom
                    // media file lacks it, tableLabel1 is tried and labelClipName is changed to
                    // it, so the column lookup below also starts from tableLabel1; if it is still
                    // missing, row labels are turned off and the error is logged.
                    if (addRowLabels) {
                        external_rowLabelObject =
                                findSymbolIn(external_table, labelClipName);
                        if (external_rowLabelObject == null) {
                            if (externalSymbolsUrl != null &&
                                !externalSymbolsUrl.equals("")) {
                                labelClipName = "tableLabel1";
                                external_rowLabelObject =
                                        findSymbolIn(external_table, labelClipName);
                            }
                            if (external_rowLabelObject == null) {
                                addRowLabels = false;
                                logError(environment, "MediaFileError", "");
                            }
                        }
                    }
                    // Column labels follow the same fallback and are turned off if neither name is
                    // found.
                    if (addColLabels) {
                        external_colLabelObject =
                                findSymbolIn(external_table, labelClipName);
                        if (external_colLabelObject == null) {
                            if (externalSymbolsUrl != null &&
                                !externalSymbolsUrl.equals("")) {
                                external_colLabelObject =
                                        findSymbolIn(external_table,
                                                     "tableLabel1");
                            }
                            if (external_colLabelObject == null) {
                                addColLabels = false;
                                logError(environment, "MediaFileError", "");
                            }
                        }
                    }
                }
            }

            boolean background = true;
            String instanceName = "";
            UrlDataSource source;

            // All cell geometry below is measured from this command rectangle: x and y are its
            // minimum corner, and width and height its extent.
            Rect rect = (Rect) pool.add(parentScript.getCommandRect(index));

            int x = rect.getXMin();
            int y = rect.getYMin();
            int x2 = rect.getXMax();
            int y2 = rect.getYMax();
            float width = x2 - x;
            float height = y2 - y;
            instanceName = resolveProperty("instancename");
            source = new UrlDataSource();
            source.setEnvironment(environment);
            // The data is fetched only when a datasource is named; the null check below reports a
            // missing table.
            if (!"".equals(datasource)) {
                dataTable = source.getData(datasource);
            }

            // A clip column names each record's symbol; defsym is consulted only when that column
            // is absent, and with neither the command logs DataSourceError and stops.
            int nameColumn = columnIndex("clip");
            Script defaultSymbol = null;
            String defsym = resolveProperty("defsym");

            if (defsym.length() > 0 && nameColumn < 0) {
                defaultSymbol = findSymbol(defsym);
            }
            if (nameColumn == -1 && defaultSymbol == null) {
                logError(environment, "DataSourceError", "");
                pool.release();
                return;
            }
            int instanceNamesColumn = columnIndex("instancename");
            // Without data no cells can be built, so the command stops here.
            if (dataTable == null) {
                logError(environment, "DataSourceError", datasource);
                return;
            }
            boolean data_format_matched = true;

            if (dataTable != null) {
                // The header is excluded from the count, so rows times cols must equal
                // dataTable.length - 1 for an exact fit.
                data_format_matched = rows * cols == dataTable.length - 1 ?
                                      true : false;
            }
            if (!data_format_matched) {
                // With rows at 0, the row count is the record count divided by cols and rounded
                // up: 7 records over 3 columns give 3 rows, the last holding one cell. No records
                // give 0 rows and an error.
                if (rows == 0) {           // support variable rows
                    if ((dataTable.length - 1) % cols == 0) {
                        rows = (dataTable.length - 1) / cols;
                    }
                    else {
                        rows = (dataTable.length - 1) / cols + 1;
                    }
                    if (rows <= 0) {
                        logError(environment, "DataSourceError", "");
                        pool.release();
                        return;
                    }
                }
                else { // rows != 0
                    // A fixed row count too large for the data is shrunk by the same rounding-up
                    // rule, with a warning; a smaller one keeps its size, and the extra records
                    // are skipped later through last_valid_entry.
                    if (rows * cols > dataTable.length - 1) {
                        logWarning(environment, "insufficientData", datasource);
                        if ((dataTable.length - 1) % cols == 0) {
                            rows = (dataTable.length - 1) / cols;
                        }
                        else {
                            rows = (dataTable.length - 1) / cols + 1;
                        }
                    }
                    else {
                        logWarning(environment, "extraData", datasource);
                    }
                    if (rows <= 0) {
                        logError(environment, "RowFormatError", "");
                        pool.release();
                        return;
                    }
                }
            }
            int save_rows;

            // save_rows and save_cols keep the size of the data grid, while rows and cols grow by
            // one for a label row or column; every index into dataTable is mapped through the
            // saved sizes.
            save_rows = rows;
            if (addColLabels) {
                rows++;
            }
            int save_cols;

            save_cols = cols;
            if (addRowLabels) {
                cols++;
            }

            if (drawBorders) {
                int total_cells;

                // The thickness is capped so borders cannot crowd out the cells. With n as the
                // larger of rows and cols plus one, the cap is (extent - 40n) / (n + 1), using
                // height when rows exceed cols and width otherwise. For width 2000, 2 rows and 3
                // cols, n is 4 and the cap is (2000 - 160) / 5 = 368, so a thickness of 20 is
                // kept.
                total_cells = rows > cols ? rows + 1 : cols + 1;
                int clueless_values
                        =
                        (rows > cols ? (int) height : (int) width) -
                        total_cells * 40;
                clueless_values /= total_cells + 1;
                if (borderThickness > clueless_values) {
                    borderThickness = clueless_values;
                }
            }
            else {
                borderThickness = 0;
            }
            int int_row_heights[] = new int[rows];
            int int_col_widths[] = new int[cols];
            // Every cell gets the same size: the rectangle minus one border per gap and per outer
            // edge, divided evenly and truncated. For width 2000, 3 columns after labels and
            // thickness 20, each cell is (2000 - 80) / 3 = 640 wide.
            int width_cell
                    = (int) ((width - (cols + 1) * borderThickness) / cols);
            int height_cell
                    =
                    (int) ((height - (rows + 1) * borderThickness) / rows);
            for (int i14 = 0; i14 < rows; i14++) {
                int_row_heights[i14] = height_cell;
            }
            for (int i14 = 0; i14 < cols; i14++) {
                int_col_widths[i14] = width_cell;
            }
            int row, rm, col, cm;
            // symbols holds the processed copy for each grid cell; cells without a record, and
            // label cells without a label, stay null and are skipped during placement.
            Script[][] symbols = new Script[rows][cols];
            Context localContext;
            Context tableRowContext;
            final int total_good_entries = save_rows * save_cols;
            int last_valid_entry;

            // Only as many records as fit the data grid are placed, so last_valid_entry is the
            // smaller of the record count and save_rows times save_cols.
            if (dataTable.length - 1 > total_good_entries) {
                last_valid_entry = total_good_entries;
            }
            else {
                last_valid_entry = dataTable.length - 1;
            }
            // Record r (1-based, header skipped) lands at row (r-1)/save_cols and column
            // (r-1)%save_cols, each shifted by one for a label row or column; with 3 data columns,
            // record 5 goes to row 1, column 1 before the shift.
            for (row = 1; row <= last_valid_entry; row++) {
                rm = (row - 1) / save_cols;
                cm = row - 1 - rm * save_cols;

                if (addColLabels) {
                    rm++;
                }
                if (addRowLabels) {
                    cm++;
                }
                // Each record gets its own context, a child of the command context, with every
                // header name bound to this record's value, so the processed symbol sees the
                // record's fields; the context is released once the cell is built.
                tableRowContext = (Context) pool.add(new Context());
                localContext = tableRowContext;
                localContext.setParent(context);
                if (dataTable != null) {
                    for (int i = 0; i < dataTable[row].length; i++) {
                        localContext.setValue(dataTable[0][i], dataTable[row][i]);
                    }
                }
                if (defaultSymbol == null) {
                    symbols[rm][cm] = findSymbol(dataTable[row][nameColumn]);
                }
                else {
                    symbols[rm][cm] = defaultSymbol;
                }
                // The symbol is copied before processing, so each cell, including repeated uses of
                // defsym, gets its own instance carrying its own record values.
                if (symbols[rm][cm] != null) {
                    symbols[rm][cm] =
                            (Script) pool.add(symbols[rm][cm].copyScript());
                    environment.processScript(symbols[rm][cm], localContext);
                }
                else {
                    logError(environment, "UnableToFindSymbol", dataTable[row][nameColumn]);
                }
                pool.release(tableRowContext);
            }
            // Column labels fill row 0, starting at column 1 when a row-label column holds column
            // 0, which leaves the corner empty. The loop stops at the last column or the last
            // label, whichever comes first, and each label copy sees its text under the context
            // key label.
            if (addColLabels) {
                int startRow = 0;
                int row2 = 0;

                if (addRowLabels) {
                    startRow = 1;
                }
                for (int col2 = startRow; col2 < cols && row2 < colLabels.length;
                     col2++) {
                    tableRowContext = (Context) pool.add(new Context());
                    localContext = tableRowContext;
                    localContext.setParent(this.context);
                    symbols[0][col2] = external_colLabelObject;
                    localContext.setValue("label", colLabels[row2]);
                    row2++;
                    if (symbols[0][col2] != null) {
                        symbols[0][col2] =
                                (Script) pool.add(symbols[0][col2].copyScript());
                        environment.processScript(symbols[0][col2], localContext);
                    }
                    else {
                        logError(environment, "UnableToFindSymbol", "label");
                    }
                    pool.release(tableRowContext);
                }
            }
            // Row labels fill column 0 the same way, starting at row 1 when row 0 holds column
            // labels.
            if (addRowLabels) {
                int startRow = 0;
                int col2 = 0;
                if (addColLabels) {
                    startRow = 1;
                }
                for (int row2 = startRow;
                     row2 < rows && col2 < rowLabels.length; row2++) {
                    tableRowContext = (Context) pool.add(new Context());
                    localContext = tableRowContext;
                    localContext.setParent(this.context);
                    symbols[row2][0] = external_rowLabelObject;
                    localContext.setValue("label", rowLabels[col2]);
                    col2++;
                    if (symbols[row2][0] != null) {
                        symbols[row2][0] =
                                (Script) pool.add(symbols[row2][0].copyScript());
                        environment.processScript(symbols[row2][0], localContext);
                    }
                    else {
                        logError(environment, "UnableToFindSymbol", "label");
                    }
                    pool.release(tableRowContext);
                }
            }
            // try to create the table

            Script targetScript = table;
            // The grid lines and cells are inserted into the command's script for this frame
            // count.
            int frameCount = parentScript.getCommandFrameCount(index);

            // The border grid covers the whole command rectangle with the final row and column
            // counts, label rows and columns included, and is inserted at the origin before any
            // cell.
            if (drawBorders) {
                Shape lineShape = createGridShape(rect, rows, cols, borderColor,
                                                  borderThickness);
                Matrix matrix = (Matrix) pool.add(new Matrix());
                targetScript.insertShape(lineShape, 0, 0,
                                         matrix, frameCount, matrix);
            }

            // x4 and y4 are the offsets of the current cell's top-left corner inside the
            // rectangle; each starts one border in and advances by a cell size plus a border. With
            // thickness 20 and cells 640 wide, columns start at 20, 680 and 1340.
            int y4 = borderThickness;
            int x4;
            float scale_x, scale_y, cellMin, cellMax,
                    min_x, max_x, min_y, max_y, shapeMin, shapeMax;
            boolean dont_worry_about_label = false;
            Matrix m;
            Rect bounds;

            for (row = 0; row < rows; row++) {
                x4 = borderThickness;
                for (col = 0; col < cols; col++) {
                    if (symbols[row][col] != null) {
                        m = (Matrix) pool.add(new Matrix());
                        bounds = (Rect) symbols[row][col].getBounds();
                        min_y = bounds.getYMin();
                        max_y = bounds.getYMax();
                        // Fit scaling divides each cell dimension by 1.1 times the matching bounds
                        // dimension of the symbol, and both axes then take the smaller ratio,
                        // keeping the aspect and leaving a margin. A 200 by 100 symbol in a 640 by
                        // 300 cell gives 300/110 = 2.73 and 640/220 = 2.91, so both become 2.73.
                        scale_x = (float) int_row_heights[row] /
                                  (float) (1.1 * ((shapeMin =
                                        (float) ((max_y - min_y)))));
                        min_x = bounds.getXMin();
                        max_x = bounds.getXMax();
                        scale_y = (float) int_col_widths[col] /
                                  (float) (1.1 * ((cellMin =
                                        (float) ((max_x - min_x)))));
                        if (scale_y < scale_x) {
                            scale_x = scale_y;
                        }
                        else {
                            scale_y = scale_x;
                        }
                        // Label cells use the label scale settings and ignore halign and valign,
                        // so they are always centred; in mode 1 the fit scale above is kept.
                        dont_worry_about_label = false;
                        if (col == 0 && addRowLabels ||
                            row == 0 && addColLabels) {
                            dont_worry_about_label = true;
                            // Mode 3 sets an absolute factor and mode 2 draws at natural size;
                            // mode 4 divides the value by the symbol's width so the scaled width
                            // equals it, falling back to 1 for widths near zero.
                            switch (labelScaleMode) {
                            case 3:
                                scale_x = labelScaleValue;
                                scale_y = labelScaleValue;
                                break;
                            case 2:
                                scale_x = 1;
                                scale_y = 1;
                                break;
                            case 4:
                                shapeMin = max_x - min_x;
                                if (shapeMin > .001) {
                                    scale_x = labelScaleValue / shapeMin;
                                }
                                else {
                                    scale_x = 1;
                                }
                                scale_y = scale_x;
                                break;
                            case 1:
                            default:
                                break;
                            }
                            m.setXScale(scale_x);
                            m.setYScale(scale_y);
                        }
                        else {
                            // Data cells apply the same modes using the values parsed from the
                            // sizing property.
                            switch (scaleMode) {
                            case 3:
                                scale_x = scaleValue;
                                scale_y = scaleValue;
                                break;
                            case 2:
                                scale_x = 1;
                                scale_y = 1;
                                break;
                            case 4:
                                shapeMin = max_x - min_x;
                                if (shapeMin > .001) {
                                    scale_x = scaleValue / shapeMin;
                                }
                                else {
                                    scale_x = 1;
                                }
                                scale_y = scale_x;
                                break;
                            case 1:
                            default:
                                break;
                            }
                            m.setXScale(scale_x);
                            m.setYScale(scale_y);
                        }
                        // position x
                        int placementX;

                        // halign is compared with the resource strings for left and right. Left
                        // puts the symbol's scaled left bound on the cell's left edge, right puts
                        // its scaled right bound on the cell's right edge, and anything else
                        // centres the scaled bounds in the cell. For x 0, x4 20, a 640 cell and
                        // bounds -100 to 100, centring gives 0 + 20 + 320 - 0 = 340.
                        if (!dont_worry_about_label &&
                            hAlign.equalsIgnoreCase(getResourceString(environment, "left"))) {
                            placementX =
                                    (int) (x + x4 - (int) (min_x) * scale_x);
                        }
                        else if (!dont_worry_about_label &&
                                 hAlign.equalsIgnoreCase(
                                         getResourceString(environment, "right"))) {
                            placementX = x + x4 + int_col_widths[col] -
                                         (int) (max_x *
                                           scale_x);
                        }
                        else {
                            placementX = (int) (x + x4 +
                                                int_col_widths[col] / 2 -
                                                .5 * (min_x + max_x) * scale_x);
                        }

                        // position y
                        int placementY;
                        // Vertical placement follows the same three cases, using top, bottom and
                        // the row height.
                        if (!dont_worry_about_label &&
                            vAlign.equalsIgnoreCase(
                                getResourceString(environment, "top"))) {
                            placementY =
                                    (y + y4 - (int) (min_y * scale_y));
                        }
                        else if (!dont_worry_about_label &&
                                 vAlign.equalsIgnoreCase(
                                         getResourceString(environment, "bottom"))) {
                            placementY =
                                    y + y4 + int_row_heights[row] -
                                    (int) (
                                            max_y * scale_y);
                        }
                        else {
                            placementY = (int) (y + y4 + int_row_heights[row] / 2
                                                - .5 * (min_y + max_y) *
                                                scale_y);
                        }
                        m.setXOffset(placementX);
                        m.setYOffset(placementY);
                        // now insert the symbol

                        String iName = null;

                        // The instance name comes from the record that filled this cell. Label
                        // offsets are removed and the cell maps back to record i1*save_cols + i2 +
                        // 1; with both labels and 3 data columns, row 2, column 1 gives i1 1, i2 0
                        // and record 4. Label cells map to a negative index and get no name.
                        if (instanceNamesColumn != -1) {
                            int i1 = row;
                            int i2 = col;

                            if (addRowLabels) {
                                i2--;
                            }
                            if (addColLabels) {
                                i1--;
                            }
                            if (i1 < 0 || i2 < 0) {
                                iName = null;
                            }
                            else {
                                iName = dataTable[i1 * save_cols + i2 + 1][instanceNamesColumn];
                            }
                        }
                        // Only non-null cells reach this insert, and those come from records up to
                        // last_valid_entry, so the dataTable index above stays within the loaded
                        // rows.
                        targetScript.insertObject(symbols[row][col], 0, 0, m,
                                                  frameCount, m, null, iName);
                    }
                    x4 += int_col_widths[col] + borderThickness;
                }
                y4 += int_row_heights[row] + borderThickness;
            }

            // background is always true here, so the command mask is always set, either to the
            // rectangle from createBackground or to null if that failed.
            if (background) {
                Shape backgroundShape = null;

                backgroundShape = createBackground(rect);
                parentScript.setCommandMask(index, backgroundShape);
            }

            try {
                // A failure to set the command label is logged on its own and does not undo the
                // cells already inserted.
                if (instanceName != null) {
                    parentScript.setCommandLabel(index, instanceName);
                }
            } catch (GeneratorApiException e) {
                logError(environment, "UnableToSetInstanceName", instanceName);
            }
        } catch (GeneratorApiException e) {
            // Any other API failure in the steps above ends the build and is logged here once; the
            // pool is then released after the try.
            logError(environment, "ErrorCreatingTable", null);
        }
        pool.release();
    }
}
