/*
 * Caches imported OBJ meshes under a path key and returns a cached Vertex while its reference
 * still passes weakTest(). update prunes references whose validate() fails, and lostContext drops
 * them all. Around a world reload, the listener copies live meshes into SolidRef entries before
 * destroy and rebuilds objs from them afterwards. Locks are always taken solidReferences before
 * objs, and objs before toDelete.
 */
package com.evvolia.needforspeed.Engines.Engine.ObjController;

import com.evvolia.needforspeed.Engines.Engine.Vertex.Manager.VertexManager;
import com.evvolia.needforspeed.Engines.Engine.Vertex.References.VertexReference;
import com.evvolia.needforspeed.Engines.Engine.Vertex.Vertex;
import com.evvolia.needforspeed.Engines.Engine.World.WorldLoadReferenceHandler;
import com.evvolia.needforspeed.Engines.Utils.Models.Obj.ObjImport;
import com.evvolia.needforspeed.Engines.Utils.StringFunctions.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ObjController {
	private static final List<VertexReference> objs = new ArrayList<>(0);
	/**
	 * Scratch list, so objs is never shrunk while update() is still indexing it.
	 */
	private static final List<VertexReference> toDelete = new ArrayList<>(0);
	public static final List<SolidRef> solidReferences;

	/**
	 * Drops the old snapshot, then keeps only references that weakTest() accepts, holding each
	 * Vertex directly.
	 */
	public static void storeSolidReferences() {
		synchronized (solidReferences) {
			solidReferences.clear();
			synchronized (objs) {
				for (int x = 0; x < objs.size(); x++) {
					VertexReference ref = objs.get(x);
					if (ref.weakTest())
						solidReferences.add(new SolidRef(ref.getFile(), ref.get()));
				}
			}
		}
	}

	/**
	 * Replaces the whole cache; the VertexReference constructor takes the vertex first, then the
	 * path.
	 */
	public static void resetSolidReferences() {
		synchronized (solidReferences) {
			synchronized (objs) {
				objs.clear();
				for (int x = 0; x < solidReferences.size(); x++) {
					SolidRef ref = solidReferences.get(x);
					objs.add(new VertexReference(ref.vertex, ref.path));
				}
			}
		}
	}

	public static void clearSolidReferences() {
		synchronized (solidReferences) {
			solidReferences.clear();
		}
	}

	public static void update() {
		synchronized (objs) {
			synchronized (toDelete) {
				for (int i = 0; i < objs.size(); i++) {
					VertexReference obj = objs.get(i);
					if (!obj.validate()) {
						toDelete.add(obj);
					}
				}
				if (!toDelete.isEmpty()) {
					objs.removeAll(toDelete);
					toDelete.clear();
				}
			}
		}
	}

	public static void lostContext() {
		synchronized (objs) {
			synchronized (toDelete) {
				objs.clear();
				toDelete.clear();
			}
		}
	}

	public static Vertex importObj(String filePath,
	                               boolean fromAssetsDir) {
		// The path is checked both before and after StringUtils.fixPath normalises it.
		if (filePath == null || filePath.isEmpty())
			throw new InvalidFilePath();

		filePath = StringUtils.fixPath(filePath);

		if (filePath.isEmpty()) throw new InvalidFilePath();
		// An asset is kept under its "@@ASSET@@"-prefixed path, the key ModelRenderer looks up
		// and the mesh's own file, so a project file of the same path is not taken for it.
		String key = fromAssetsDir ? "@@ASSET@@" + filePath : filePath;

		synchronized (objs) {
			if (!objs.isEmpty()) {
				for (int i = 0; i < objs.size(); i++) {
					VertexReference obj = objs.get(i);
					// A stale entry with a matching key falls through to a fresh load.
					if (obj.compareFile(key) && obj.weakTest())
						return obj.get();
				}
			}
		}
		Vertex vertex;
		// Assets come from the engine first; if conversion yields null, the same path is retried
		// as a project file.
		if (!fromAssetsDir) {
			vertex = ObjConverter.toVertex(new ObjImport().loadFromProject(filePath));
		} else {
			vertex = ObjConverter.toVertex(new ObjImport().loadFromEngine(filePath));
			if (vertex == null)
				vertex = ObjConverter.toVertex(new ObjImport().loadFromProject(filePath));
		}

		synchronized (objs) {
			// The reference is stored even when vertex is null.
			objs.add(new VertexReference(vertex, key));
		}

		// Only a real mesh gets the key as its file and is registered with VertexManager under
		// that key.
		if (vertex != null) {
			vertex.file = key;
			VertexManager.addVertexDirect(key, vertex);
		}

		return vertex;
	}

	public static class SolidRef {
		public String path;
		public Vertex vertex;

		public SolidRef(String path, Vertex vertex) {
			this.path = path;
			this.vertex = vertex;
		}
	}

	static {
		WorldLoadReferenceHandler.addListener(new WorldLoadReferenceHandler.Listener(){

			@Override
			public void beforeDestroy() {
				storeSolidReferences();
			}

			@Override
			public void afterReload() {
				resetSolidReferences();
			}

			@Override
			public void clear() {
				clearSolidReferences();
			}

		});
		solidReferences = new ArrayList<>();
	}
}
