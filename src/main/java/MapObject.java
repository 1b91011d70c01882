/**
 * Builds a map item from one row of canvas.itemData, which supplies the Sprite constructor's byte
 * argument and the kind, frame, speed and health fields. Items of kind 3 or 5 start non-solid, and
 * every item starts active.
 */
public final class MapObject extends Sprite
{
	int[] cells = null;
	int kind = 0;
	int frame = 0;
	int speed = 0;
	int health = 0;
	boolean active = false;
	boolean solid = true;

	public MapObject(GameCanvas canvas, int itemKey, int propIndex, int x, int y)
	{
		super(canvas, (byte) canvas.itemData.rows[propIndex][1], itemKey, (x / 4) << 2, (y / 4) << 2, 3, -1);
		kind = canvas.itemData.rows[propIndex][0];
		frame = canvas.itemData.rows[propIndex][3];
		speed = canvas.itemData.rows[propIndex][5];
		health = canvas.itemData.rows[propIndex][6];
		if (kind == 3 || kind == 5) {
			solid = false;
		}
		active = true;
		// position snapped to a 4-pixel grid
		gridX = x - x % 4;
		gridY = y - y % 4;
	}
}
