// Rows of numbers parsed from text: rows separated by ',', values by '&'.
public final class DataTable {
	int[][] rows;

	public DataTable(String text, int columns) {
		// Trimming first keeps a trailing newline in the file from reaching the parser.
		rows = GfxUtil.parseIntMatrix(text.trim(), columns);
	}
}
