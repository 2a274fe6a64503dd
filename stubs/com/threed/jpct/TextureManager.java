// Stand-in for the jPCT-AE renderer, written for this project (no GL, nothing is drawn).
package com.threed.jpct;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton registry name -> (id, Texture). Ids are never reused, even after flush(), so an id
 * kept from before a flush maps to no name. All methods synchronize on the instance.
 */
public class TextureManager {
	private static final TextureManager INSTANCE = new TextureManager();

	private final Map<String, Integer> idsByName = new HashMap<String, Integer>();
	private final Map<Integer, String> namesById = new HashMap<Integer, String>();
	private final Map<Integer, Texture> texturesById = new HashMap<Integer, Texture>();
	private int nextId = 0;

	private TextureManager() {
	}

	public static TextureManager getInstance() {
		return INSTANCE;
	}

	/** Registers a name-only slot holding a 16x16 placeholder texture. */
	public synchronized void addTexture(String name) {
		addTexture(name, new Texture(16, 16));
	}

	/** Adds under a new id; an existing name keeps its id and gets the new texture. */
	public synchronized void addTexture(String name, Texture texture) {
		Integer id = idsByName.get(name);
		if (id == null) {
			id = Integer.valueOf(nextId++);
			idsByName.put(name, id);
			namesById.put(id, name);
		}
		texturesById.put(id, texture);
	}

	/** Swaps the texture of a name, keeping its id (an unknown name is added). */
	public synchronized void replaceTexture(String name, Texture texture) {
		addTexture(name, texture);
	}

	public synchronized boolean containsTexture(String name) {
		return idsByName.containsKey(name);
	}

	/** Id of the name, -1 if unknown. */
	public synchronized int getTextureID(String name) {
		Integer id = idsByName.get(name);
		return id == null ? -1 : id.intValue();
	}

	/** Name of the id, null if unknown. */
	public synchronized String getNameByID(int id) {
		return namesById.get(Integer.valueOf(id));
	}

	public synchronized Texture getTexture(String name) {
		Integer id = idsByName.get(name);
		return id == null ? null : texturesById.get(id);
	}

	/** Forgets all names and textures. */
	public synchronized void flush() {
		idsByName.clear();
		namesById.clear();
		texturesById.clear();
	}
}
