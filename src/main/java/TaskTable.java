// The tasks of /data/tasks.txt, indexed by id; baseId is the first id, that of taskStates[0].
public final class TaskTable {
	static Task[] tasks;
	static int baseId;

	static {
		// id|name|monster&count (the last part only for a hunt)
		String[] lines = GameCanvas.lines(GameCanvas.instance.readText("/data/tasks.txt"));
		// The first line's id becomes baseId.
		baseId = Integer.parseInt(GameCanvas.split(lines[0], '|')[0]);
		// Ids must lie below baseId + lines.length; slots below baseId stay null.
		tasks = new Task[baseId + lines.length];
		for (int i = 0; i < lines.length; i++) {
			String[] parts = GameCanvas.split(lines[i], '|');
			Task task = new Task();
			task.name = parts[1];
			if (parts.length > 2) {
				task.killTarget = GfxUtil.parseIntArray(parts[2]);
			}
			tasks[Integer.parseInt(parts[0])] = task;
		}
	}
}
