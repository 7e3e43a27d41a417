package com.torrivio.retro64plus.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.torrivio.retro64plus.sm64.LibSM64;
import com.torrivio.retro64plus.sm64.RomModels;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws {@link RomModels.Model}s (the ROM's own characters and items) with vanilla buffers.
 * One shared set of dynamic textures per model kind serves all instances.
 */
public final class RomModelRenderer {
	/**
	 * Both arrays are indexed by ROM texture index. normal keeps the texel alpha, while opaque
	 * forces every pixel to alpha 255 so that alpha comes only from the vertex or the constant.
	 */
	private record Textures(
			Identifier[] normal,
			Identifier[] opaque,
			/** Per-ROM-texture UV multiplier, 0.5 when the axis repeats via mirror. */
			float[] uScale,
			float[] vScale
	) {}

	private static final Identifier WHITE =
			Identifier.fromNamespaceAndPath("retro64plus", "dynamic/rom_model/white");
	private static final Map<RomModels.Kind, Textures> TEXTURES = new EnumMap<>(RomModels.Kind.class);
	/**
	 * One-shot flags. Each is set before its work runs, so a failed attempt is never retried from
	 * here.
	 */
	private static boolean whiteRegistered;
	private static boolean triedRom;

	private RomModelRenderer() {}

	/**
	 * The ROM model of the given kind, starting the ROM load once if it hasn't begun yet.
	 */
	public static RomModels.@Nullable Model model(RomModels.Kind kind) {
		// Only the first call that finds the library NOT_STARTED triggers a load. triedRom stays
		// set even if that load fails.
		if (!triedRom && LibSM64.status() == LibSM64.Status.NOT_STARTED) {
			triedRom = true;
			Retro64PlusClient.loadQuietly();
		}
		return LibSM64.model(kind);
	}

	/**
	 * Draws one animated ROM model into the caller's current buffer, billboarded to the camera.
	 */
	public static void render(
			RomModels.Model model,
			RomModels.@Nullable Animation animation,
			float frame,
			int animState,
			PoseStack poseStack,
			Draw buffers,
			int light,
			int overlay,
			float alpha
	) {
		// The model's axes as the camera sees them.
		Quaternionf camera = ClientCompat.cameraRotation();
		// The inverse camera rotation times the pose's normal matrix gives the model's axes as
		// seen in view space.
		Matrix3f modelToView = new Matrix3f().set(camera.conjugate()).mul(poseStack.last().normal());
		render(model, animation, frame, animState, poseStack, buffers, light, overlay, alpha, modelToView);
	}

	/**
	 * Draws one animated ROM model into the caller's current buffer.
	 *
	 * <p>The ROM renders view-space (billboarded) geometry; the matrix we hand it tells it how
	 * the model's axes reach the view Minecraft will draw with - the camera conjugate for in-world
	 * entities, something else entirely inside a gui buffer with its own modelview.
	 */
	public static void render(
			RomModels.Model model,
			RomModels.@Nullable Animation animation,
			float frame,
			int animState,
			PoseStack poseStack,
			Draw buffers,
			int light,
			int overlay,
			float alpha,
			Matrix3f modelToView
	) {
		Textures textures = textures(model);

		PoseStack.Pose pose = poseStack.last();
		// This is shared static scratch that draw reads for every normal, so renders must not
		// interleave.
		MODEL_TO_VIEW.set(modelToView);

		// The billboard the ROM's vertices were baked against, read straight off the matrix:
		// each column is the model's unit axis as the view sees it. Using the matrix itself,
		// never the camera, is what keeps this correct across every kind of view transform.
		Matrix3f viewToModel = new Matrix3f(modelToView).invert();
		// Column-major 3x3: entry i holds view axis i expressed in model axes. Normalizing strips
		// scale, so a uniform 2x pose still yields unit columns.
		float[] billboard = new float[9];
		for (int i = 0; i < 3; i++) {
			Vector3f axis = viewToModel.transform(new Vector3f(
				i == 0 ? 1 : 0, i == 1 ? 1 : 0, i == 2 ? 1 : 0));
			axis.normalize();
			billboard[i * 3] = axis.x;
			billboard[i * 3 + 1] = axis.y;
			billboard[i * 3 + 2] = axis.z;
		}

		// The callback fires once per mesh with its layer and a column-major 4x4 part matrix m.
		RomModels.pose(model, animation, frame, animState, billboard, (mesh, layer, m) -> {
			for (RomModels.Batch batch : mesh.batches()) {
				draw(batch, layer, m, textures, pose, buffers, light, overlay, alpha);
			}
		});
	}

	private static final Matrix3f MODEL_TO_VIEW = new Matrix3f();
	private static final Vector3f NORMAL = new Vector3f();

	private static void draw(
			RomModels.Batch batch,
			int layer,
			float[] m,
			Textures textures,
			PoseStack.Pose pose,
			Draw buffers,
			int light,
			int overlay,
			float alpha
	) {
		// A negative texture index means untextured. colorMode 2 ignores a bound texture too.
		boolean textured = batch.texture >= 0 && batch.colorMode != RomModels.COLOR_SHADE;
		Identifier texture = !textured
			? WHITE
			: batch.alphaMode == RomModels.ALPHA_TEXTURE ? textures.normal[batch.texture] : textures.opaque[batch.texture];
		int constant = batch.alphaMode == RomModels.ALPHA_CONSTANT ? batch.constantAlpha : 255;
		// Layer 5 always draws translucent. Otherwise any fade or constant alpha below 255 forces
		// the translucent type.
		boolean translucent = layer == RomModels.LAYER_TRANSPARENT || alpha < 1 || constant < 255;
		var type = translucent
			? ModRenderTypes.entityTranslucent(texture)
			: batch.cullBack
				? ModRenderTypes.entityCutoutCull(texture)
				: ModRenderTypes.entityCutoutNoCull(texture);
		VertexConsumer out = buffers.getBuffer(type);
		float uScale = textured ? textures.uScale[batch.texture] : 1;
		float vScale = textured ? textures.vScale[batch.texture] : 1;

		// Assumes vertexCount is a multiple of 3. Corners map to tri, tri+1, tri+2, tri+2, because
		// min(3, 2) = 2.
		for (int tri = 0; tri < batch.vertexCount(); tri += 3) {
			for (int corner = 0; corner < 4; corner++) {
				// Each triangle goes out as a quad with its last corner repeated.
				int i = tri + Math.min(corner, 2);
				float[] p = RomModels.transform(m, batch.positions[i * 3], batch.positions[i * 3 + 1], batch.positions[i * 3 + 2]);

				// The normal goes through the part's matrix, then into view space.
				float nx = batch.normals[i * 3], ny = batch.normals[i * 3 + 1], nz = batch.normals[i * 3 + 2];
				// Uses only the upper 3x3 of m (indices 0-2, 4-6, 8-10), so the translation in
				// 12-14 never reaches the normal.
				NORMAL.set(
					nx * m[0] + ny * m[4] + nz * m[8],
					nx * m[1] + ny * m[5] + nz * m[9],
					nx * m[2] + ny * m[6] + nz * m[10]);
				MODEL_TO_VIEW.transform(NORMAL);
				// A zero normal stays zero, so lighting gets N·L = 0 and ambient only.
				if (NORMAL.lengthSquared() > 0) {
					NORMAL.normalize();
				}

				int shade = shade(batch, i, NORMAL.x, NORMAL.y, NORMAL.z);

				// Color comes from the vertex only when no texture is bound or the combiner
				// says so; otherwise the texel shows as is.
				float r = 1, g = 1, b = 1;
				if (!textured || batch.colorMode == RomModels.COLOR_MODULATE) {
					r = ((shade >>> 16) & 0xFF) / 255f;
					g = ((shade >>> 8) & 0xFF) / 255f;
					b = (shade & 0xFF) / 255f;
				}

				float a = alpha * switch (batch.alphaMode) {
					case RomModels.ALPHA_SHADE -> (shade >>> 24) / 255f; // vertex alpha
					case RomModels.ALPHA_CONSTANT -> constant / 255f; // constant alpha
					default -> 1f;
				};

				float u = 0.5f;
				float v = 0.5f;
				if (textured && batch.texgen) {
					// Texgen maps the view normal's x and -y from [-1, 1] to [0, 2]; -y because
					// image rows grow downward. With NORMAL.x = 0, u = texgenU * uScale.
					u = (NORMAL.x + 1) * batch.texgenU * uScale;
					v = (-NORMAL.y + 1) * batch.texgenV * vScale;
				} else if (textured) {
					// Mirrored axes were uploaded at double size, so UVs are halved. For example,
					// u = 0.75 becomes 0.375 of the 2w image.
					u = batch.uvs[i * 2] * uScale;
					v = batch.uvs[i * 2 + 1] * vScale;
				}

				// Shading is already in the color. The fixed up normal gives every face the same
				// vanilla entity lighting.
				out.addVertex(pose, p[0], p[1], p[2])
					.setColor(r, g, b, a)
					.setUv(u, v)
					.setOverlay(overlay)
					.setLight(light)
					.setNormal(pose, 0, 1, 0);
			}
		}
	}

	/** Ambient + diffuse·(N·L), clamped per channel; or the vertex color when unlit. */
	private static int shade(RomModels.Batch batch, int i, float vx, float vy, float vz) {
		if (!batch.lighting) {
			// Vertex color as 0xRRGGBBAA out; pack it back to ARGB for our vertex format.
			int c = batch.colors[i];
			// 0x11223344 (RGBA) becomes 0x44112233 (ARGB).
			return ((c & 0xFF) << 24) | (c >>> 8);
		}

		// Faces turned away from the light clamp to 0 and keep ambient only.
		float d = Math.max(0, vx * batch.lightX + vy * batch.lightY + vz * batch.lightZ);

		// For example, ambient red 0x80 + diffuse red 0xC0 * 1.0 = 320, clamped to 255.
		int r = Math.min(255, (int) (((batch.ambient >>> 16) & 0xFF) + ((batch.diffuse >>> 16) & 0xFF) * d));
		int g = Math.min(255, (int) (((batch.ambient >>> 8) & 0xFF) + ((batch.diffuse >>> 8) & 0xFF) * d));
		int b = Math.min(255, (int) ((batch.ambient & 0xFF) + (batch.diffuse & 0xFF) * d));
		// Lit colors are always fully opaque, so alphaMode 1 on a lit batch yields alpha 1.
		return 0xFF000000 | (r << 16) | (g << 8) | b;
	}

	private static Textures textures(RomModels.Model model) {
		// Cached per kind and never invalidated, so every model of a kind must share this texture
		// list.
		Textures cached = TEXTURES.get(model.kind());
		if (cached != null) return cached;

		TextureManager manager = Minecraft.getInstance().getTextureManager();
		if (!whiteRegistered) {
			// The white texture is registered once, the first time any kind builds its textures.
			whiteRegistered = true;
			NativeImage white = new NativeImage(4, 4, false);
			white.fillRect(0, 0, 4, 4, 0xFFFFFFFF);
			manager.register(WHITE, ClientCompat.texture("Retro64 Plus white", white));
		}

		int n = model.textures().size();
		Identifier[] normal = new Identifier[n];
		Identifier[] opaque = new Identifier[n];
		float[] uScale = new float[n];
		float[] vScale = new float[n];
		String base = "dynamic/rom_model/" + model.kind().name().toLowerCase(Locale.ROOT) + "_";
		for (int t = 0; t < n; t++) {
			RomModels.Texture texture = model.textures().get(t);
			normal[t] = Identifier.fromNamespaceAndPath("retro64plus", base + t);
			opaque[t] = Identifier.fromNamespaceAndPath("retro64plus", base + t + "_opaque");

			upload(manager, normal[t], texture, false);
			upload(manager, opaque[t], texture, true);

			// 1 marks mirror on that axis, matching the doubled image upload writes.
			uScale[t] = texture.wrapS() == RomModels.WRAP_MIRROR ? 0.5f : 1;
			vScale[t] = texture.wrapT() == RomModels.WRAP_MIRROR ? 0.5f : 1;
		}

		Textures textures = new Textures(normal, opaque, uScale, vScale);
		TEXTURES.put(model.kind(), textures);
		return textures;
	}

	private static void upload(TextureManager manager, Identifier id, RomModels.Texture texture, boolean opaque) {
		// Mirror mode takes 2x the axis (written out mirrored here); the rest go as-is.
		boolean mirrorS = texture.wrapS() == RomModels.WRAP_MIRROR;
		boolean mirrorT = texture.wrapT() == RomModels.WRAP_MIRROR;
		int w = texture.width(), h = texture.height();
		// Mirror doubles the axis: a 32-wide texture uploads as 64.
		NativeImage image = new NativeImage(mirrorS ? 2 * w : w, mirrorT ? 2 * h : h, false);
		byte[] rgba = texture.rgba();
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				// Source coordinates, mirrored in the second half.
				int sx = x < w ? x : 2 * w - 1 - x;
				int sy = y < h ? y : 2 * h - 1 - y;
				// rgba is row-major, 4 bytes per texel in R, G, B, A order, sized for the
				// unmirrored w by h.
				int i = 4 * (sx + sy * w);
				// Packed as ABGR: red in the low byte, alpha in the high byte.
				int a = opaque ? 0xFF : (rgba[i + 3] & 0xFF);
				ClientCompat.setPixelAbgr(image, x, y,
					(a << 24) | ((rgba[i + 2] & 0xFF) << 16) | ((rgba[i + 1] & 0xFF) << 8) | (rgba[i] & 0xFF));
			}
		}

		// Each flag is false only for wrap mode 2 on that axis.
		manager.register(id, ClientCompat.texture("Retro64 Plus " + id.getPath(),
			image, texture.wrapS() != RomModels.WRAP_CLAMP, texture.wrapT() != RomModels.WRAP_CLAMP));
	}
}
