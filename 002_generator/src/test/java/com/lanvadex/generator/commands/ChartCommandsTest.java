/*
 * Checks that each chart command draws one shape per data value, with heights in the ratio of the
 * values. One template holds ten chart commands fed inline data. The heights method reads the
 * shapes in each command's clip from the written movie, and the test compares each height over the
 * tallest against each value over the largest.
 */
package com.lanvadex.generator.commands;

import static com.lanvadex.generator.GeneratorTestSupport.*;
import static org.junit.Assert.*;

import com.lanvadex.generator.app.FlashGeneratorPreview;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The chart commands, run by the preview program on data given in the template. */
public class ChartCommandsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Inline data is '#' followed by the rows joined with /n/r instead of newlines.
	 */
	static String chart(String command, String args, String data) {
		return "command 0 1 0 0 100 100 com.lanvadex.generator.commands." + command + " " + args
			+ " datasource=\"#" + data.replace("\n", "/n/r") + "\"\n";
	}

	/** The heights of the shapes drawn into each command's clip, in command order. */
	static List<List<Double>> heights(String movie) {
		List<List<Double>> all = new ArrayList<>();
		// Matches only clips made wholly of shape lines up to end; group 1 holds those lines.
		Matcher clip = Pattern.compile("symbol command\\.\\d+\n((?:shape .*\n)*)end").matcher(movie);
		while (clip.find()) {
			List<Double> h = new ArrayList<>();
			Matcher shape = Pattern.compile("shape \\S+ (\\S+) \\S+ (\\S+) ").matcher(clip.group(1));
			while (shape.find())
				h.add(Double.parseDouble(shape.group(2)) - Double.parseDouble(shape.group(1)));
			all.add(h);
		}
		return all;
	}

	@Test public void oneShapePerValueInTheRatioOfTheValues() throws Exception {
		install(tmp.newFolder("install"));
		File dir = tmp.newFolder("work");
		String stacked = "a,b,color\n1,2,red\n3,4,blue";
		// The stock row colour 2 catches the colour passed as the value count.
		File t = write(dir, "t.swt", "movie 400 300 12 1\n"
			+ chart("ChartCommand", "type=Bar", "value,color\n10,red\n20,blue\n40,green")
			+ chart("ChartCommand", "type=Line", "value\n5\n10")
			+ chart("ChartCommand", "type=Area", "value\n5\n15")
			+ chart("ChartCommand", "type=\"Stacked Bar\"", stacked)
			+ chart("ChartCommand", "type=\"Stacked Line\"", stacked)
			+ chart("ChartCommand", "type=\"Stacked Area\"", stacked)
			+ chart("PieChartCommand", "", "value,color\n10,red\n30,blue")
			+ chart("PieChartCommand", "type=\"3D Pie\" depth=10", "value\n20\n5\n10")
			+ chart("StockChartCommand", "", "open,high,low,close,color\n2,8,1,4,#000002\n3,9,2,6,red")
			+ chart("StockChartCommand", "valuescale=bogus", "open,high,low,close\n2,4,1,3\n3,5,2,4"));
		File out = new File(dir, "t.swf");
		String log = run(FlashGeneratorPreview.class, t.getPath(), "-swf", out.getPath());
		List<List<Double>> drawn = heights(read(out));
		// Expected values are listed in drawing order: stacked charts give column a for both rows,
		// then column b; stock charts give open, high, low and close for each row.
		double[][] values = { {10, 20, 40}, {5, 10}, {5, 15}, {1, 3, 2, 4}, {1, 3, 2, 4}, {1, 3, 2, 4},
			{10, 30}, {20, 5, 10}, {2, 8, 1, 4, 3, 9, 2, 6}, {2, 4, 1, 3, 3, 5, 2, 4} };
		// The bad value scale is logged, yet that chart is still drawn and counted.
		contains(log, "Stock Chart: Invalid value scale parameter");
		assertEquals(log + read(out), values.length, drawn.size());
		for (int c = 0; c < values.length; c++) {
			List<Double> h = drawn.get(c);
			assertEquals("chart " + c + " " + h, values[c].length, h.size());
			double max = 0;
			for (double v : values[c])
				max = Math.max(max, v);
			double top = Collections.max(h);
			for (int i = 0; i < h.size(); i++)
				assertEquals("chart " + c + " " + h, values[c][i] / max, h.get(i) / top, 0.01);
		}
	}
}
