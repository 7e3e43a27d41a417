// Stand-in for Minecraft's com.mojang.blaze3d.pipeline.RenderPipeline: a named draw pipeline (no shaders).
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String location) {
}
