package com.branovio.witcheryx.util.dump;

import com.branovio.witcheryx.main.Main;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.bukkit.entity.Player;

/**
 * Records an exception that a handler caught, so it can be counted with /witcheryx errors and
 * dumped with /witcheryx dump.
 */
public class ReportError {

	public static ArrayList<Exception> caughtExceptions = new ArrayList<Exception>();

	public ReportError(Exception ex) {
		ex.printStackTrace(System.out);
		caughtExceptions.add(ex);
	}

	/**
	 * Writes the dump to its file and sends it to the player.
	 */
	public static void dump(Player p) {
		dump(p, true);
		dump(p, false);
	}

	/**
	 * toFile writes every recorded stack trace to plugins/WitcheryX/Dumps/ and tells the player the
	 * file's name; otherwise the stack traces are sent to the player.
	 */
	public static void dump(Player p, boolean toFile) {
		if (toFile) {
			File dir = new File("plugins/WitcheryX/Dumps");
			if (!dir.exists()) dir.mkdirs();
			File file = new File(dir, "Dump " + new SimpleDateFormat("dd-MM-yyyy [HH.mm.ss]").format(new Date()) + ".txt");
			try {
				try (FileWriter fw = new FileWriter(file, true)) {
					for (Exception ex : caughtExceptions) fw.write(stackTrace(ex) + "\n");
					fw.flush();
				}
				p.sendMessage(Main.PREFIX + "Error dump written to " + file.getPath());
			} catch (IOException ex) {
				p.sendMessage(Main.PREFIX + "Error dump could not be written: " + ex.getMessage());
			}
		} else {
			for (Exception ex : caughtExceptions) {
				for (String line : stackTrace(ex).split("\n")) p.sendMessage(line.replace("\t", "  ").replace("\r", ""));
			}
		}
	}

	private static String stackTrace(Exception ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
