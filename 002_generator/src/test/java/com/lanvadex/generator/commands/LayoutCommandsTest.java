/*
 * Runs the preview program on small templates of data-driven commands and checks the text movie it
 * writes and what it logs. Data comes inline after '#' with /n/r between rows, from files written
 * beside the template, or from the command line. A column named clip picks the symbol placed for
 * each row, and that symbol's variables are filled from the row. The last test feeds missing
 * sources, missing symbols and a class that is no command, and expects a logged message for each
 * while the rest of the template still runs.
 */
package com.lanvadex.generator.commands;

import static com.lanvadex.generator.GeneratorTestSupport.contains;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvadex.generator.GeneratorTestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Variables from data, lists and tickers, plots, replicas and tables, run by the preview program. */
public class LayoutCommandsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File dir;

	/** A symbol 100x20 pixels named row showing the fruit and price of its data row. */
	static final String ROW = "symbol row\nmovie 100 20 12 1\ntext 0 0 0 {fruit} costs {price}\nend\n";

	@Before
	public void setUp() throws Exception {
		GeneratorTestSupport.install(tmp.newFolder("install"));
		dir = tmp.newFolder("web");
	}

	/** A command line at frame 0 in a 200x100 rect running the named command with its arguments. */
	static String command(String name, String args) {
		// The 200x100 rect is the area the command lays out in; the plot test sees it again as the
		// border shape.
		return "command 0 1 0 0 200 100 com.lanvadex.generator.commands." + name + " " + args + "\n";
	}

	/** Runs the preview program on a template of these lines and extra arguments; returns the movie it wrote, then what it logged. */
	String preview(String lines, String... args) throws Exception {
		return GeneratorTestSupport.preview(dir, "movie 400 300 12 1\n" + lines, args);
	}


	@Test
	public void variablesFromNameValueRowsAndFromAnEncodedFile() throws Exception {
		// Each name,value row sets one variable, so city becomes Paris and temp becomes 21.
		String out = preview(command("SetEnvironmentCommand", "datasource=\"#name,value/n/rcity,Paris/n/rtemp,21\"")
				+ "text 0 5 5 {city} is {temp} degrees\n");
		contains(out, "text 0 5 5 Paris is 21 degrees\n");

		// The file is written in UTF-16; SetEnvironment2Command treats its header row as variable
		// names and the next row as their values.
		Files.write(new File(dir, "weather.csv").toPath(), "city,temp\nOslo,3\n".getBytes(StandardCharsets.UTF_16));
		String template = command("SetEnvironment2Command", "datasource=weather.csv") + "text 0 5 5 {city} is {temp} degrees\n";
		// The variables are filled only when the encoding is declared first; the same template
		// without that declaration leaves them as written.
		contains(preview(command("DataSourceEncodingCommand", "encoding=UTF-16") + template), "text 0 5 5 Oslo is 3 degrees\n");
		contains(preview(template), "text 0 5 5 {city} is {temp} degrees\n");
	}

	@Test
	public void quotedAndEscapedCommandLineValues() throws Exception {
		// -c passes one command-line string: the quoted value keeps its quotes, while a backslash
		// before a space keeps a b together as one value.
		String out = preview("text 0 5 5 {title}|{name}\n", "-c", "-p title \"two words\" -p name a\\ b");
		contains(out, "text 0 5 5 \"two words\"|a b\n");
	}

	@Test
	public void listsAndTickersPlaceOneFilledRowSymbolPerRowInOrder() throws Exception {
		String data = "#clip,fruit,price/n/rrow,apple,1/n/rrow,pear,2/n/rrow,plum,3";
		String out = preview(ROW + command("ListCommand", "datasource=\"" + data + "\" spacing=auto instancename=fruits")
				+ command("ScrollingListCommand", "style=list itemspace=10 datasource=\"" + data + "\"")
				+ command("ScrollingListCommand", "style=ticker orient=horizontal stepsize=10 itemspace=50 datasource=\"" + data + "\"")
				+ command("TickerCommand", "orient=horizontal stepsize=10 spacing=auto"
						+ " datasource=\"#clip,fruit,price,instancename/n/rrow,nut,9,first/n/rrow,pea,10,second\""));
		String rows = "symbol row\ntext 0 0 0 apple costs 1\nend\nsymbol row\ntext 0 0 0 pear costs 2\nend\n"
				+ "symbol row\ntext 0 0 0 plum costs 3\nend\n";
		String ticker = "symbol first\ntext 0 0 0 nut costs 9\nend\nsymbol second\ntext 0 0 0 pea costs 10\nend\nend\n";
		// Lists wrap their rows in a contents symbol, and the style=list scrolling list does not.
		// TickerCommand writes its rows twice, as contents and contents_2, and those rows appear
		// under the names from the instancename column.
		contains(out, "symbol command.0\nsymbol contents\n" + rows + "end\nend\nlabel 0 fruits\n",
				"symbol command.1\n" + rows + "end\n",
				// three items 50 pixels apart scroll 10 pixels a frame: 15 frames, stopped at both ends
				"symbol command.2\nsymbol contents\n" + rows + "end\naction 0 stop\naction 14 stop\nend\n",
				"symbol command.3\nsymbol contents\n" + ticker + "symbol contents_2\n" + ticker + "end\n");
	}

	@Test
	public void plotPlacesTheSymbolPerPointAndReplicateCopiesTheClipPerRow() throws Exception {
		GeneratorTestSupport.write(dir, "points.csv", "clip,x,y,city\ndot,10,20,Rome\ndot,90,80,Lima\n");
		String out = preview("symbol dot\ntext 0 0 0 {city} at {x},{y}\nend\n"
				+ command("PlotMovieClipCommand", "datasource=points.csv xmin=0 xmax=100 ymin=0 ymax=100 borders=on borderthickness=2")
				+ "command 2 1 0 100 200 200 com.lanvadex.generator.commands.ReplicateMovieClipCommand datasource=\"#n/n/r1/n/r2/n/r3\"\n");
		// borders=on adds an unfilled shape over the whole 200x100 rect before the points.
		contains(out, "symbol command.0\nshape 0 0 200 100 none\nsymbol dot\ntext 0 0 0 Rome at 10,20\nend\n"
				+ "symbol dot\ntext 0 0 0 Lima at 90,80\nend\nend\n",
				"symbol command.1\nsymbol script\nend\nsymbol script\nend\nsymbol script\nend\nend\n",
				// the replicas (4 frames) outgrow the command's one frame: 3 frames are added at the command's frame
				"frames 3 2\n");
	}

	@Test
	public void tableLaysOutLabelsAndOneCellPerValueInAGrid() throws Exception {
		String out = preview("symbol cell\nmovie 40 20 12 1\ntext 0 0 0 [{value}]\nend\n"
				+ command("TableCommand", "datasource=\"#clip,value/n/rcell,11/n/rcell,12/n/rcell,21/n/rcell,22\""
						+ " rows=2 cols=2 clabels=\"A,B\" rlabels=\"one,two\" instancename=grid"));
		String cell = "symbol cell\ntext 0 0 0 [%s]\nend\n", label = "symbol tableLabel1\ntext 0 0 0 %s\nend\n";
		// The whole movie is compared: column labels A and B come first, then each row's label
		// followed by its cells in data order, inside a border inset by 0.75, then a mask over the
		// rect and the grid label.
		assertEquals(out, "movie 400 300 12 1\nsymbol command.0\nshape 0.75 0.75 199.25 99.25 none\n"
				+ String.format(label + label, "A", "B")
				+ String.format(label + cell + cell, "one", "11", "12")
				+ String.format(label + cell + cell, "two", "21", "22")
				+ "end\nmask 0 shape 0 0 200 100 ffffff\nlabel 0 grid\n", out);
	}

	@Test
	public void aMissingDataSourceOrSymbolIsLoggedAndTheTemplateRunsOn() throws Exception {
		String missing = "datasource=missing.csv ";
		// Every command gets missing.csv, then symbol names that do not exist, and finally
		// java.lang.String, which is no command.
		String out = preview("symbol row\ntext 0 0 0 {v}\nend\n"
				+ command("SetEnvironmentCommand", missing) + command("ListCommand", missing)
				+ command("ScrollingListCommand", missing) + command("TickerCommand", missing + "stepsize=1")
				+ command("PlotMovieClipCommand", missing + "xmin=0 xmax=1 ymin=0 ymax=1")
				+ command("ReplicateMovieClipCommand", missing) + command("TableCommand", missing + "cols=1 defsym=row")
				+ command("ListCommand", "datasource=\"#clip,v/n/rnosuch,1/n/rrow,2\"")
				+ command("ScrollingListCommand", "datasource=\"#clip,v/n/rnosuch,1\"")
				+ command("TickerCommand", "datasource=\"#clip,v/n/rnosuch,1\" stepsize=1")
				+ command("PlotMovieClipCommand", "datasource=\"#clip,x,y/n/rnosuch,0,0\" xmin=0 xmax=1 ymin=0 ymax=1")
				+ command("TableCommand", "datasource=\"#clip,v/n/rnosuch,1\" cols=1")
				+ "command 0 1 0 0 200 100 java.lang.String\n"
				+ "text 0 5 5 still here\n");
		// The second ListCommand still places the row symbol filled with 2, skipping nosuch.
		// java.lang.String is the thirteenth command, so its index counted from 0 is 12.
		contains(out, "text 0 5 5 still here\n", "symbol command.7\nsymbol contents\nsymbol row\ntext 0 0 0 2\nend\n",
				"Set Environment: Error accessing data source: missing.csv", "List: Data source format error: missing.csv",
				"Scrolling List: Data source format error: missing.csv", "Ticker: Data source format error: missing.csv",
				"Plot: Error accessing data source: missing.csv", "Replicate: Data source format error: missing.csv",
				"Table: Data source error: missing.csv", "Unable To Find Symbol nosuch", "Scrolling List: Missing symbol: nosuch",
				"Ticker: Missing symbol: nosuch", "Plot: Unable to insert symbol: nosuch", "Table: Missing symbol: nosuch",
				"Error processing command string 12: java.lang.String");
	}
}
