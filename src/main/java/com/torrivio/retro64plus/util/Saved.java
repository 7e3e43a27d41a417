package com.torrivio.retro64plus.util;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Thin wrappers around an entity's saved data, so the entities stay free of version details. */
public final class Saved {
    private Saved() {
    }

    public static In in(ValueInput input) {
        return new In(input);
    }

    public static Out out(ValueOutput output) {
        return new Out(output);
    }

    /** Reads keys; a missing key gives the fallback or an empty Optional. */
    public static final class In {
        private final ValueInput input;

        private In(ValueInput input) {
            this.input = input;
        }

        public int getInt(String key, int fallback) {
            return input.getIntOr(key, fallback);
        }

        public boolean getBoolean(String key, boolean fallback) {
            return input.getBooleanOr(key, fallback);
        }

        public Optional<String> getString(String key) {
            return input.getString(key);
        }

        public Optional<UUID> getUuid(String key) {
            return input.read(key, UUIDUtil.CODEC);
        }

        public Optional<BlockPos> getBlockPos(String key) {
            return input.read(key, BlockPos.CODEC);
        }
    }

    /** Writes keys straight into the given output, next to whatever the entity itself saved. */
    public static final class Out {
        private final ValueOutput output;

        private Out(ValueOutput output) {
            this.output = output;
        }

        public void putInt(String key, int value) {
            output.putInt(key, value);
        }

        public void putBoolean(String key, boolean value) {
            output.putBoolean(key, value);
        }

        public void putString(String key, String value) {
            output.putString(key, value);
        }

        public void putUuid(String key, UUID value) {
            output.store(key, UUIDUtil.CODEC, value);
        }

        public void putBlockPos(String key, BlockPos value) {
            output.store(key, BlockPos.CODEC, value);
        }
    }
}
