// Stand-in for Minecraft's net.minecraft.tags.TagLoader: reads a tag from data/<ns>/tags/<registry path>/<name>.json
// on the class path (every copy merged, "#tag" entries expanded), once per tag.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public final class TagLoader {
    private static final Map<TagKey<?>, Set<Identifier>> LOADED = new ConcurrentHashMap<>();

    private TagLoader() {}

    /** The ids the tag holds (none if no file names it). */
    public static Set<Identifier> ids(TagKey<?> tag) {
        Set<Identifier> ids = LOADED.get(tag);
        if (ids == null) LOADED.put(tag, ids = load(tag));
        return ids;
    }

    private static Set<Identifier> load(TagKey<?> tag) {
        Set<Identifier> ids = new HashSet<>();
        String path = "data/" + tag.location().getNamespace() + "/tags/" + tag.registry().identifier().getPath()
                + "/" + tag.location().getPath() + ".json";
        for (JsonElement file : ResourceManager.getResourceStack(path)) {
            JsonObject object = file.getAsJsonObject();
            if (object.has("replace") && object.get("replace").getAsBoolean()) ids.clear();
            for (JsonElement e : object.getAsJsonArray("values")) {
                String value = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                if (value.startsWith("#")) ids.addAll(ids(new TagKey<>(tag.registry(), Identifier.tryParse(value.substring(1)))));
                else ids.add(Identifier.tryParse(value));
            }
        }
        return Set.copyOf(ids);
    }
}
