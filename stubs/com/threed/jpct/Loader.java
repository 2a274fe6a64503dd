// Stand-in for the jPCT-AE renderer, written for this project (no GL, nothing is drawn).
package com.threed.jpct;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads 3DS meshes and text files. Coordinates are returned as stored (no axis conversion),
 * multiplied by the scale.
 */
public class Loader {
	private static final int MAIN = 0x4D4D;
	private static final int EDITOR = 0x3D3D;
	private static final int NAMED_OBJECT = 0x4000;
	private static final int TRI_MESH = 0x4100;
	private static final int VERTICES = 0x4110;
	private static final int FACES = 0x4120;
	private static final int TEX_COORDS = 0x4140;

	private Loader() {
	}

	/**
	 * One Object3D per named object holding a triangle mesh, in file order, with its name set.
	 * Chunks other than main, editor, named object, mesh, vertices, faces and uvs are skipped.
	 */
	public static Object3D[] load3DS(InputStream in, float scale) {
		ByteBuffer buf = ByteBuffer.wrap(readAll(in)).order(ByteOrder.LITTLE_ENDIAN);
		List<Object3D> result = new ArrayList<Object3D>();
		readChunks(buf, 0, buf.limit(), scale, null, result);
		return result.toArray(new Object3D[result.size()]);
	}

	/**
	 * Walks the chunks in [start, end), descending into main, editor and named objects; a mesh
	 * takes the name of the object that holds it.
	 */
	private static void readChunks(ByteBuffer buf, int start, int end, float scale, String name,
			List<Object3D> out) {
		int pos = start;
		while (pos + 6 <= end) {
			int id = buf.getShort(pos) & 0xFFFF;
			int chunkEnd = chunkEnd(buf, pos, end);
			if (chunkEnd < 0) {
				break;
			}
			if (id == MAIN || id == EDITOR) {
				readChunks(buf, pos + 6, chunkEnd, scale, name, out);
			} else if (id == NAMED_OBJECT) {
				StringBuilder objectName = new StringBuilder();
				int p = pos + 6;
				while (p < chunkEnd && buf.get(p) != 0) {
					objectName.append((char) (buf.get(p) & 0xFF));
					p++;
				}
				readChunks(buf, p + 1, chunkEnd, scale, objectName.toString(), out);
			} else if (id == TRI_MESH) {
				Object3D obj = readMesh(buf, pos + 6, chunkEnd, scale);
				obj.setName(name);
				out.add(obj);
			}
			pos = chunkEnd;
		}
	}

	/** End of the chunk at pos, clipped to end; -1 when its length can't hold its own header. */
	private static int chunkEnd(ByteBuffer buf, int pos, int end) {
		long len = buf.getInt(pos + 2) & 0xFFFFFFFFL;
		return len < 6 ? -1 : (int) Math.min(end, pos + len);
	}

	private static Object3D readMesh(ByteBuffer buf, int start, int end, float scale) {
		float[] vertices = new float[0];
		float[] uvs = null;
		int[] faces = new int[0];
		int pos = start;
		while (pos + 6 <= end) {
			int id = buf.getShort(pos) & 0xFFFF;
			int chunkEnd = chunkEnd(buf, pos, end);
			if (chunkEnd < 0) {
				break;
			}
			int p = pos + 6;
			if (id == VERTICES && p + 2 <= chunkEnd) {
				int count = buf.getShort(p) & 0xFFFF;
				p += 2;
				count = Math.min(count, (chunkEnd - p) / 12);
				vertices = new float[count * 3];
				for (int i = 0; i < count * 3; i++) {
					vertices[i] = buf.getFloat(p + i * 4) * scale;
				}
			} else if (id == TEX_COORDS && p + 2 <= chunkEnd) {
				int count = buf.getShort(p) & 0xFFFF;
				p += 2;
				count = Math.min(count, (chunkEnd - p) / 8);
				uvs = new float[count * 2];
				for (int i = 0; i < count * 2; i++) {
					uvs[i] = buf.getFloat(p + i * 4);
				}
			} else if (id == FACES && p + 2 <= chunkEnd) {
				int count = buf.getShort(p) & 0xFFFF;
				p += 2;
				count = Math.min(count, (chunkEnd - p) / 8);
				faces = new int[count * 3];
				for (int i = 0; i < count; i++) {
					int f = p + i * 8; // three indices and a flags word
					faces[i * 3] = buf.getShort(f) & 0xFFFF;
					faces[i * 3 + 1] = buf.getShort(f + 2) & 0xFFFF;
					faces[i * 3 + 2] = buf.getShort(f + 4) & 0xFFFF;
				}
				// sub-chunks after the faces (materials, smoothing) are skipped
			}
			pos = chunkEnd;
		}
		return new Object3D(vertices, uvs, faces, -1);
	}

	/** The whole stream as UTF-8 text. */
	public static String loadTextFile(InputStream in) {
		return new String(readAll(in), StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				bytes.write(chunk, 0, n);
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException("Could not read stream", e);
		}
	}
}
