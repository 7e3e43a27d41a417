// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource: a damage type with its direct and causing entities.
package net.minecraft.world.damagesource;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class DamageSource {
    /** Damage type tags, read from data/<ns>/tags/damage_type/<path>.json on the class path. */
    private static final Map<Identifier, Set<String>> TAGS = new ConcurrentHashMap<>();

    private final ResourceKey<DamageType> type;
    @Nullable private final Entity causingEntity;
    @Nullable private final Entity directEntity;
    @Nullable private final Vec3 damageSourcePosition;

    public DamageSource(ResourceKey<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity,
            @Nullable Vec3 position) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.damageSourcePosition = position;
    }

    public DamageSource(ResourceKey<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    /** The entity responsible (the shooter, the player behind a blast). */
    @Nullable
    public Entity getEntity() {
        return this.causingEntity;
    }

    /** The entity that hit (the arrow, the bomb). */
    @Nullable
    public Entity getDirectEntity() {
        return this.directEntity;
    }

    @Nullable
    public Vec3 getSourcePosition() {
        if (this.damageSourcePosition != null) return this.damageSourcePosition;
        return this.directEntity != null ? this.directEntity.position() : null;
    }

    public String getMsgId() {
        return this.type.identifier().getPath();
    }

    public boolean is(ResourceKey<DamageType> key) {
        return this.type.equals(key);
    }

    public boolean is(TagKey<DamageType> tag) {
        return TAGS.computeIfAbsent(tag.location(), DamageSource::loadTag).contains(this.type.identifier().toString());
    }

    private static Set<String> loadTag(Identifier id) {
        Set<String> values = new HashSet<>();
        String path = "data/" + id.getNamespace() + "/tags/damage_type/" + id.getPath() + ".json";
        try (InputStream in = DamageSource.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return values;
            for (JsonElement e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("values")) {
                String value = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                if (value.startsWith("#")) {
                    values.addAll(loadTag(Identifier.tryParse(value.substring(1))));
                } else {
                    values.add(Identifier.tryParse(value).toString());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Bad damage type tag " + path, e);
        }
        return values;
    }

    @Override
    public String toString() {
        return "DamageSource (" + getMsgId() + ")";
    }
}
