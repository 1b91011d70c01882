/*
 * Keys a table by resource path, so each type and variant pair maps to one shared Animation.
 */
import java.util.Hashtable;

// The player's avatars, /role/<roleType>_<roleVariant>.ani, each loaded once.
public final class AvatarCache {
	private Hashtable cache = new Hashtable();

	Animation get(int roleType, int roleVariant) {
		// For example, type 2 with variant 1 gives /role/2_1.ani.
		String path = "/role/" + roleType + "_" + roleVariant + ".ani";
		Animation anim = (Animation) cache.get(path);
		if (anim == null) {
			anim = new Animation(path);
			cache.put(path, anim);
		}
		return anim;
	}
}
