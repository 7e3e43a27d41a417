package com.torrivio.retro64plus.sm64;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Extracts SM64's object models from the ROM: decompresses the object
 * segments, and decodes geometry layouts, display lists, textures and
 * animations at their segmented addresses. A value that wouldn't decode throws.
 * MIO0 and most texture decoding come from {@link RomHud}.
 */
public final class RomModels {

  /** Segment id, ROM start and end, and whether it's MIO0-compressed. */
  private record Segment(int id, int start, int end, boolean mio0) {}
  private static final Segment[] SEGMENTS = {
      new Segment(0x03, 0x201410, 0x218DA0, true),
      new Segment(0x16, 0x218DA0, 0x219E00, false),
      new Segment(0x08, 0x1F2200, 0x2008D0, true),
      new Segment(0x0F, 0x2008D0, 0x201410, false),
      new Segment(0x06, 0x1C4230, 0x1D7C90, true),
      new Segment(0x0D, 0x1D7C90, 0x1D8310, false),
  };

  public static final int LAYER_OPAQUE = 1;
  public static final int LAYER_ALPHA = 4;
  public static final int LAYER_TRANSPARENT = 5;
  public static final int WRAP_REPEAT = 0;
  public static final int WRAP_MIRROR = 1;
  public static final int WRAP_CLAMP = 2;
  public static final int COLOR_TEXTURE = 0;
  public static final int COLOR_MODULATE = 1;
  public static final int COLOR_SHADE = 2;
  public static final int ALPHA_TEXTURE = 0;
  public static final int ALPHA_SHADE = 1;
  public static final int ALPHA_CONSTANT = 2;

  /** The decoded models: geometry layout and animation table as segmented
   *  addresses, 0 meaning no animations. */
  public enum Kind {
    STAR(0x16000EA0, 0),
    GOOMBA(0x0F0006E4, 0x0801DA4C),
    BOBOMB(0x0F0007B8, 0x0802396C),
    KOOPA_SHELL(0x0F000AB0, 0),
    KOOPA_WITH_SHELL(0x0D000214, 0x06011364),
    KOOPA_WITHOUT_SHELL(0x0D0000D0, 0x06011364),
    CHAIN_CHOMP(0x0D0005EC, 0x06025178),
    CHAIN_LINK(0x0D0005D0, 0, true),
    WOODEN_POST(0x0D0000B8, 0);

    final int geo;
    final int anims;
    /** The whole model is drawn facing the camera from its root. */
    final boolean billboard;

    Kind(int geo, int anims) { this(geo, anims, false); }

    Kind(int geo, int anims, boolean billboard) {
      this.geo = geo;
      this.anims = anims;
      this.billboard = billboard;
    }
  }

  public record Texture(int width, int height, byte[] rgba, int wrapS, int wrapT) {}
  /**
   * A run of triangles drawn with one material. UVs arrive already divided by
   * the texture size, and lit normals normalised.
   */
  public static final class Batch {
    public final int texture;
    public final boolean lighting;
    public final boolean texgen;
    public final boolean cullBack;
    public final int colorMode;
    public final int alphaMode;
    public final int constantAlpha;
    public final int ambient;
    public final int diffuse;
    public final float lightX, lightY, lightZ;
    public final float texgenU, texgenV;
    /**
     * Per-vertex data as flat arrays: positions 3, uvs 2 and normals 3 floats
     * each, and the vertex's raw RGBA bytes as an int.
     */
    public final float[] positions;
    public final float[] uvs;
    public final float[] normals;
    public final int[] colors;

    Batch(State s, int texture, List<float[]> verts) {
      this.texture = texture;
      this.lighting = s.lighting();
      // Texgen only applies when the batch has a texture.
      this.texgen = s.texgen() && texture >= 0;
      this.cullBack = (s.geometryMode & RomModels.G_CULL_BACK) != 0;
      this.colorMode = s.colorMode;
      this.alphaMode = s.alphaMode;
      this.constantAlpha = s.constantAlpha;
      // The ambient light follows the directional ones.
      this.ambient = s.lights[s.numLights] >>> 8;
      this.diffuse = s.lights[0] >>> 8;
      float lx = s.lightDir[0];
      float ly = s.lightDir[1];
      float lz = s.lightDir[2];
      float l = (float) Math.sqrt(lx * lx + ly * ly + lz * lz);
      // A zero direction divides by 1, leaving a zero vector instead of NaN.
      if (l == 0.0f) l = 1.0f;
      this.lightX = lx / l;
      this.lightY = ly / l;
      this.lightZ = lz / l;
      // Texgen UV scale from tile 0's texture scale and size.
      this.texgenU = s.texScaleS / 4.0f / 32.0f / Math.max(1, s.texWidth);
      this.texgenV = s.texScaleT / 4.0f / 32.0f / Math.max(1, s.texHeight);
      int n = verts.size();
      this.positions = new float[n * 3];
      this.uvs = new float[n * 2];
      this.normals = new float[n * 3];
      this.colors = new int[n];
      for (int i = 0; i < n; i++) {
        float[] v = verts.get(i);
        System.arraycopy(v, 0, positions, i * 3, 3);
        uvs[i * 2] = v[3];
        uvs[i * 2 + 1] = v[4];
        System.arraycopy(v, 5, normals, i * 3, 3);
        colors[i] = Float.floatToRawIntBits(v[8]);
      }
    }

    public int vertexCount() { return colors.length; }
  }

  public record Mesh(List<Batch> batches) {}
  /**
   * One entry of the geometry layout's tree. Geometry and placement come from
   * this tree; the animation contributes per-part transforms.
   */
  public static final class Node {
    public final Type type;
    /** Render layer the node was authored with. */
    public final int layer;
    public final float x, y, z;
    public final float scale;
    @Nullable public final Mesh mesh;
    public final List<Node> children = new ArrayList<>();

    /** SCALE and ANIMATED_PART transform their subtree, BILLBOARD faces the
        camera, SWITCH selects one child. */
    public enum Type { GROUP, SCALE, ANIMATED_PART, BILLBOARD, SWITCH, DISPLAY_LIST }

    Node(Type type, int layer, float x, float y, float z, float scale, @Nullable Mesh mesh) {
      this.type = type;
      this.layer = layer;
      this.x = x; this.y = y; this.z = z;
      this.scale = scale;
      this.mesh = mesh;
    }
  }

  /** The animation header as read straight from (decompressed) ROM. */
  public static final class Animation {
    static final int NOLOOP = 1;
    static final int HOR_TRANS = 8;
    static final int VERT_TRANS = 16;
    static final int NO_TRANS = 64;

    public final int flags;
    public final int yTransDivisor;
    public final int startFrame, loopStart, loopEnd;

    private final byte[] data;
    private final int values;
    private final int index;

    Animation(byte[] data, int at) {
      this.data = data;
      this.flags = s16(data, at);
      this.yTransDivisor = s16(data, at + 2);
      this.startFrame = s16(data, at + 4);
      this.loopStart = s16(data, at + 6);
      this.loopEnd = s16(data, at + 8);
      // The pointers follow five header shorts and a pad.
      this.values = int32(data, at + 0x0C) & 0x00FF_FFFF;
      this.index = int32(data, at + 0x10) & 0x00FF_FFFF;
    }

    /** The frame reached this many steps after the start. */
    public int frameAfter(int steps) {
      // Example: start 0, loop 0..20, 25 steps gives frame 25. A looping animation wraps to 5,
      // while NOLOOP holds at 19 (or at loopStart if that is larger).
      int frame = startFrame + Math.max(0, steps);
      if (frame < loopEnd) return frame;
      if ((flags & NOLOOP) == 0 && loopEnd > loopStart) {
        return loopStart + ((frame - loopEnd) % (loopEnd - loopStart));
      }
      return Math.max(loopStart, loopEnd - 1);
    }

    /** One channel's value at a frame; 0 when the channel is empty or out of range. */
    int value(int attribute, int frame) {
      int at = index + attribute * 4;
      if (at + 4 > data.length) return 0;
      int count = u16(data, at);
      int offset = u16(data, at + 2);
      // Frames past a channel's count hold its last value, so a count of 1 is a constant channel.
      int i = offset + (frame < count ? frame : count - 1);
      int vat = values + i * 2;
      return count != 0 && vat >= 0 && vat + 2 <= data.length ? s16(data, vat) : 0;
    }
  }

  /** Everything the viewer needs for one model, decoded whole. */
  public record Model(Kind kind, Node root, List<Texture> textures, List<Animation> animations) {}

  public interface Visitor {
    void draw(Mesh mesh, int layer, float[] modelMatrix);
  }

  private static final int G_CULL_BACK = 0x2000;
  private static final int G_LIGHTING = 0x20000;
  private static final int G_TEXTURE_GEN = 0x40000;

  private RomModels() {}

  /**
   * Loads the segments and builds every model. Per-model failures are
   * collected rather than aborting the lot.
   */
  public static Map<Kind, Model> load(byte[] rom, List<Exception> errors) {
    // Ids are masked to 5 bits in segment(), so 0x20 slots cover every id.
    byte[][] segments = new byte[0x20][];
    for (Segment s : SEGMENTS) {
      // MIO0 segments decompress from their start, and the end only bounds the plain copies.
      segments[s.id] = s.mio0 ? RomHud.mio0(rom, s.start) : Arrays.copyOfRange(rom, s.start, s.end);
    }
    Map<Kind, Model> models = new EnumMap<>(Kind.class);
    for (Kind kind : Kind.values()) {
      // Each model gets its own Decoder, so texture ids start at 0 for every model and index that
      // model's textures list. The mesh cache is never shared between models.
      try {
        models.put(kind, new Decoder(segments).model(kind));
      } catch (RuntimeException e) {
        errors.add(new IllegalStateException("model " + kind, e));
      }
    }
    return models;
  }

  /**
   * Walks the tree, posing animated parts at {@code frame} and handing every
   * mesh with its model matrix to the visitor. A switch node draws the child
   * picked by {@code animState}.
   *
   * <p>{@code billboard} is the view's rotation as a 3x3, used for billboard
   * nodes and billboarded models.
   */
  public static void pose(Model model, @Nullable Animation animation, float frame, int animState,
                          float[] billboard, Visitor visitor) {
    Poser poser = new Poser(animation, frame, animState, billboard, visitor);
    // A billboarded model starts from the view rotation with zero translation.
    float[] start = !model.kind().billboard ? identity()
        : new float[] {billboard[0], billboard[1], billboard[2], 0f,
                       billboard[3], billboard[4], billboard[5], 0f,
                       billboard[6], billboard[7], billboard[8], 0f, 0f, 0f, 0f, 1f};
    poser.walk(model.root(), start);
  }

  private static final class Poser {
    @Nullable
    private final Animation anim;
    private final int frameA, frameB;
    private final float blend;
    private final int animState;
    private final float[] billboard;
    private final Visitor visitor;
    /** Next animation channel, advancing across animated parts. */
    private int attribute;
    private boolean firstPart = true;

    Poser(@Nullable Animation anim, float frame, int animState, float[] billboard, Visitor visitor) {
      this.anim = anim;
      // For frame 2.25 the poser blends frameAfter(2) and frameAfter(3) by 0.25.
      int steps = (int) Math.floor(frame);
      this.frameA = anim == null ? 0 : anim.frameAfter(steps);
      this.frameB = anim == null ? 0 : anim.frameAfter(steps + 1);
      this.blend = frame - steps;
      this.animState = animState;
      this.billboard = billboard;
      this.visitor = visitor;
    }

    void walk(Node node, float[] parent) {
      // The node's transform applies to its own mesh and its subtree.
      float[] m = parent;
      switch (node.type) {
        // mul(local, parent) with row vectors applies the local transform first, then the parent.
        case SCALE -> m = mul(scaling(node.scale), parent);
        case ANIMATED_PART -> m = mul(animated(node), parent);
        case BILLBOARD -> {
          float[] origin = transform(parent, node.x, node.y, node.z);
          // A billboard drops the parent's rotation and scale and keeps only its transformed
          // origin.
          m = new float[] {billboard[0], billboard[1], billboard[2], 0,
                           billboard[3], billboard[4], billboard[5], 0,
                           billboard[6], billboard[7], billboard[8], 0,
                           origin[0], origin[1], origin[2], 1};
        }
        default -> {}
      }
      if (node.mesh != null) visitor.draw(node.mesh, node.layer, m);
      if (node.type == Node.Type.SWITCH) {
        // An out-of-range state falls back to the first child.
        if (!node.children.isEmpty()) {
          int pick = animState >= 0 && animState < node.children.size() ? animState : 0;
          walk(node.children.get(pick), m);
        }
        return;
      }
      for (Node child : node.children) walk(child, m);
    }

    private float[] animated(Node node) {
      float tx = node.x, ty = node.y, tz = node.z;
      int rx = 0, ry = 0, rz = 0;
      if (anim != null) {
        if (firstPart) {
          firstPart = false;
          // Only the first animated part reads the three translation channels;
          // the flags pick which of them apply.
          float multiplier = anim.yTransDivisor == 0 ? 1 : 0;
          // Every branch advances by exactly three channels, so rotations always start at channel
          // 3. With HOR_TRANS only the middle (Y) channel is applied; with VERT_TRANS only X and Z
          // are.
          if ((anim.flags & Animation.HOR_TRANS) != 0) {
            attribute++;
            ty += lerp(attribute++) * multiplier;
            attribute++;
          } else if ((anim.flags & Animation.VERT_TRANS) != 0) {
            tx += lerp(attribute++) * multiplier;
            attribute++;
            tz += lerp(attribute++) * multiplier;
          } else if ((anim.flags & Animation.NO_TRANS) != 0) {
            attribute += 3;
          } else {
            tx += lerp(attribute++) * multiplier;
            ty += lerp(attribute++) * multiplier;
            tz += lerp(attribute++) * multiplier;
          }
        }
        // Each animated part takes the next three rotation channels in walk order. The walk must
        // therefore follow layout order, and a Poser serves one pose only.
        rx = angle(attribute++);
        ry = angle(attribute++);
        rz = angle(attribute++);
      }
      return rotateXyzTranslate(tx, ty, tz, rx, ry, rz);
    }

    private float lerp(int attribute) {
      int a = anim.value(attribute, frameA), b = anim.value(attribute, frameB);
      return a + (b - a) * blend;
    }

    private int angle(int attribute) {
      int a = anim.value(attribute, frameA), b = anim.value(attribute, frameB);
      // The short cast takes the shorter way round the circle. From 32000 to -32000 the delta is
      // 1536 rather than -64000.
      int delta = (short) (b - a);
      return Math.round(a + delta * blend);
    }
  }

  public static float[] identity() {
    return new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
  }

  private static float[] scaling(float s) {
    return new float[] {s, 0, 0, 0, 0, s, 0, 0, 0, 0, s, 0, 0, 0, 0, 1};
  }

  /** Rotation by X, Y and Z angles (0x10000 per turn) followed by a
      translation, in the row-vector layout the renderer reads. */
  static float[] rotateXyzTranslate(float x, float y, float z, int rx, int ry, int rz) {
    float sx = sins(rx), cx = coss(rx);
    float sy = sins(ry), cy = coss(ry);
    float sz = sins(rz), cz = coss(rz);
    // Translation sits in elements 12..14, which is where transform() and the billboard matrices
    // read it.
    return new float[] {
      cy * cz,                cy * sz,                -sy,                    0,
      sx * sy * cz - cx * sz, sx * sy * sz + cx * cz, sx * cy,                0,
      cx * sy * cz + sx * sz, cx * sy * sz - sx * cz, cx * cy,                0,
      x, y, z, 1
    };
  }

  static float[] mul(float[] a, float[] b) {
    float[] r = new float[16];
    for (int i = 0; i < 4; i++) {
      for (int j = 0; j < 4; j++) {
        float sum = 0;
        for (int k = 0; k < 4; k++) sum += a[i * 4 + k] * b[k * 4 + j];
        r[i * 4 + j] = sum;
      }
    }
    return r;
  }

  public static float[] transform(float[] m, float x, float y, float z) {
    return new float[] {
      x * m[0] + y * m[4] + z * m[8] + m[12],
      x * m[1] + y * m[5] + z * m[9] + m[13],
      x * m[2] + y * m[6] + z * m[10] + m[14],
    };
  }

  /**
   * 0x4000 is a quarter turn, so sins(0x4000) is 1.
   */
  private static float sins(int angle) { return (float) Math.sin(angle * Math.PI / 32768); }

  private static float coss(int angle) { return (float) Math.cos(angle * Math.PI / 32768); }

  /** RSP and tile state for one vertex-load run. */
  private static final class State {
    /** Lighting and back-face culling on by default. */
    int geometryMode = G_LIGHTING | G_CULL_BACK;
    boolean textureOn;
    /**
     * 0xFFFF is a texture scale of about 1.0.
     */
    int texScaleS = 0xFFFF, texScaleT = 0xFFFF;
    int numLights = 1;
    final int[] lights = new int[8];
    final float[] lightDir = {40, 40, 40};
    /** COLOR_* and ALPHA_* modes of the active combiner. */
    int colorMode = COLOR_SHADE, alphaMode = ALPHA_SHADE;
    int constantAlpha = 0xFF;
    int env = 0xFFFFFFFF, prim = 0xFFFFFFFF;
    /** Raw 0xFC words. */
    int combine0, combine1;
    /** Texture image last set by 0xFD. */
    int timgAddr, timgFmt, timgSiz;
    final int[][] tiles = new int[8][7];
    final int[][] tileSizes = new int[8][4];
    /**
     * Every completed 0xF3 load, keyed by the TMEM address of the tile it was
     * loaded through: address, format and size of the source image.
     */
    final Map<Integer, int[]> tmem = new HashMap<>();
    int texWidth = 32, texHeight = 32;

    boolean lighting() { return (geometryMode & G_LIGHTING) != 0; }
    boolean texgen() { return (geometryMode & G_TEXTURE_GEN) != 0; }
  }

  private static final class Decoder {
    private final byte[][] segments;
    private final List<Texture> textures = new ArrayList<>();
    private final Map<Long, Integer> textureIds = new HashMap<>();
    private final Map<Integer, Mesh> meshes = new HashMap<>();

    Decoder(byte[][] segments) {
      this.segments = segments;
    }

    Model model(Kind kind) {
      Node root = geo(kind.geo);
      List<Animation> animations = new ArrayList<>();
      if (kind.anims != 0) {
        byte[] data = segment(kind.anims);
        for (int at = kind.anims & 0x00FF_FFFF; at + 4 <= data.length; at += 4) {
          int pointer = int32(data, at);
          // The table ends at a zero entry or at a pointer into another segment.
          if (pointer == 0 || (pointer >>> 24) != (kind.anims >>> 24)) break;
          animations.add(new Animation(data, pointer & 0x00FF_FFFF));
        }
      }
      return new Model(kind, root, List.copyOf(textures), List.copyOf(animations));
    }

    private Node geo(int address) {
      byte[] data = segment(address);
      int at = address & 0x00FF_FFFF;
      Node root = new Node(Node.Type.GROUP, 0, 0, 0, 0, 1, null);
      Node[] levels = new Node[64];
      levels[0] = root;
      int depth = 1;
      for (int guard = 0; guard < 10000; guard++) {
        int cmd = data[at] & 0xFF;
        int b1 = data[at + 1] & 0xFF;
        Node created = null;
        switch (cmd) {
          case 0x01 -> { return root; }
          case 0x04 -> {
            // Open: the next command's parent is the last thing built, but
            // the level isn't entered until that command.
            if (depth + 1 >= levels.length) throw new IllegalStateException("geo layout too deep");
            // The new level starts as the last node built. The next command then takes it as
            // parent through levels[depth - 1].
            levels[depth + 1] = levels[depth];
            depth++;
            at += 4;
            continue;
          }
          // Depth never drops below 1, so levels[depth - 1] stays a valid index.
          case 0x05 -> { depth = Math.max(1, depth - 1); at += 4; continue; }
          case 0x0B -> { created = new Node(Node.Type.GROUP, 0, 0, 0, 0, 1, null); at += 4; }
          case 0x0E -> { created = new Node(Node.Type.SWITCH, 0, 0, 0, 0, 1, null); at += 8; }
          case 0x16 -> at += 8;
          case 0x18, 0x19 -> at += 8;
          case 0x13 -> {
            int dl = int32(data, at + 8);
            created = new Node(Node.Type.ANIMATED_PART, b1, s16(data, at + 2), s16(data, at + 4),
                s16(data, at + 6), 1, dl == 0 ? null : mesh(dl));
            at += 12;
          }
          case 0x14 -> {
            boolean withDl = (b1 & 0x80) != 0;
            // Bit 7 of b1 says a display list pointer follows, and the low 7 bits are the layer.
            created = new Node(Node.Type.BILLBOARD, b1 & 0x7F, s16(data, at + 2), s16(data, at + 4),
                s16(data, at + 6), 1, withDl ? mesh(int32(data, at + 8)) : null);
            at += withDl ? 12 : 8;
          }
          case 0x15 -> {
            created = new Node(Node.Type.DISPLAY_LIST, b1, 0, 0, 0, 1, mesh(int32(data, at + 4)));
            at += 8;
          }
          case 0x1D -> {
            boolean withDl = (b1 & 0x80) != 0;
            created = new Node(Node.Type.SCALE, b1 & 0x7F, 0, 0, 0,
                int32(data, at + 4) / 65536.0f, withDl ? mesh(int32(data, at + 8)) : null);
            at += withDl ? 12 : 8;
          }
          case 0x20 -> at += 4;
          default -> throw new IllegalStateException(String.format(
              "geo command 0x%02X at 0x%08X", cmd, (address & 0xFF000000) | at));
        }
        // Commands that build nothing still get a placeholder group. That keeps the level
        // bookkeeping the same for every command.
        if (created == null) created = new Node(Node.Type.GROUP, 0, 0, 0, 0, 1, null);
        // A fresh node attaches to the last thing built one level up, which is
        // the open 0x04 when it's the first child.
        Node parent = levels[depth - 1] != null ? levels[depth - 1] : root;
        parent.children.add(created);
        levels[depth] = created;
      }
      throw new IllegalStateException("geo layout without an end");
    }

    private Mesh mesh(int address) {
      Mesh cached = meshes.get(address);
      if (cached != null) return cached;
      MeshBuilder builder = new MeshBuilder();
      run(address, new State(), builder, 0);
      // Layouts that reuse an address share one Mesh, and each decode starts from a default State.
      Mesh mesh = new Mesh(List.copyOf(builder.batches));
      meshes.put(address, mesh);
      return mesh;
    }

    /** Working state of one mesh decode (and nothing else reads it). */
    private final class MeshBuilder {
      final List<Batch> batches = new ArrayList<>();
      final float[][] vertices = new float[16][];
      State batchState;
      int batchTexture = Integer.MIN_VALUE;
      long batchKey;
      List<float[]> current = new ArrayList<>();

      void flush() {
        if (!current.isEmpty()) batches.add(new Batch(batchState, batchTexture, current));
        current = new ArrayList<>();
      }
    }

    /** Runs one display list into the builder, flushing at state changes. */
    private void run(int address, State s, MeshBuilder out, int depth) {
      if (depth > 16) throw new IllegalStateException("display lists nested too deep");

      byte[] data = segment(address);
      int at = address & 0x00FF_FFFF;
      for (int guard = 0; guard < 100000; guard++, at += 8) {
        int w0 = int32(data, at), w1 = int32(data, at + 4);
        switch (w0 >>> 24) {
          case 0x06 -> {
            run(w1, s, out, depth + 1);
            // A branch (parameter 1) doesn't come back to this list: once the target list ends,
            // this one ends too.
            if (((w0 >>> 16) & 0xFF) == 1) { out.flush(); return; } // branch
          }
          case 0xB6 -> s.geometryMode &= ~w1; // clearGeometryMode
          case 0xB7 -> s.geometryMode |= w1;  // setGeometryMode
          case 0xFB -> s.env = w1;            // setEnvColor
          case 0xFA -> s.prim = w1;           // setPrimColor
          case 0xFC -> combine(s, w0, w1);    // setCombine
          case 0x03 -> movemem(s, w0, w1);    // MoveMem (lights)
          case 0x04 -> vertices(s, out, w0, w1); // vertex load
          case 0xBB -> { // texture
            s.textureOn = (w0 & 0xFF) != 0;
            s.texScaleS = w1 >>> 16;
            s.texScaleT = w1 & 0xFFFF;
          }
          case 0xBC -> { // moveWord
            if ((w0 & 0xFF) == 0x02) {
              // The argument is an address in the 0x80000000 range, 32 bytes per light slot, less
              // one for the ambient slot. For example 0x80000040 gives 64 / 32 - 1 = 1 light.
              // Clamping to 0..6 keeps lights[numLights] in Batch inside the 8-entry array.
              s.numLights = Math.max(0, Math.min(6, ((w1 - 0x8000_0000) / 32) - 1));
            }
          }
          case 0xFD -> { // setTImg
            s.timgFmt = (w0 >>> 21) & 0x7;
            s.timgSiz = (w0 >>> 19) & 0x3;
            s.timgAddr = w1;
          }
          case 0xF2 -> { // setTileSize
            int[] size = s.tileSizes[(w1 >>> 24) & 0x7];
            size[0] = (w0 >>> 12) & 0xFFF; size[1] = w0 & 0xFFF;
            size[2] = (w1 >>> 12) & 0xFFF; size[3] = w1 & 0xFFF;
          }
          case 0xF5 -> { // setTile
            int[] tile = s.tiles[(w1 >>> 24) & 0x7];
            tile[0] = (w0 >>> 21) & 0x7;     // fmt
            tile[1] = (w0 >>> 19) & 0x3;     // siz
            tile[2] = w0 & 0x1FF;            // tmem address
            tile[3] = (w1 >>> 8) & 0x3;      // cms
            tile[4] = (w1 >>> 18) & 0x3;     // cmt
            tile[5] = (w1 >>> 4) & 0xF;      // masks
            tile[6] = (w1 >>> 14) & 0xF;     // maskt
          }
          case 0xF3 -> { // loadBlock: register the upload under its TMEM address
            int[] tile = s.tiles[(w1 >>> 24) & 0x7];
            // texture() looks this up through tile 0's TMEM address. A tile with no load behind it
            // leaves triangles untextured.
            s.tmem.put(tile[2], new int[] {s.timgAddr, s.timgFmt, s.timgSiz});
          }
          // Each vertex index byte is ten times the slot, so 0x1E (30) selects vertex 3.
          case 0xBF -> triangle(s, out, ((w1 >>> 16) & 0xFF) / 10, ((w1 >>> 8) & 0xFF) / 10, (w1 & 0xFF) / 10);
          // Only the outermost list flushes at its end. A nested list returns into its caller, and
          // the same batch carries on there.
          case 0xB8 -> { if (depth == 0) out.flush(); return; } // endDisplayList
          default -> {} // syncs and other state this decoder ignores
        }
      }
      throw new IllegalStateException("display list without an end");
    }

    private void movemem(State s, int w0, int w1) {
      int index = (w0 >>> 16) & 0xFF;
      if (index < 0x86 || index > 0x94) return;
      // Indices 0x86, 0x88 … 0x94 map to light slots 0..7, two index steps per slot. The range
      // check above keeps the slot inside lights[8].
      int light = (index - 0x86) / 2;
      byte[] data = segment(w1);
      int at = w1 & 0x00FF_FFFF;
      s.lights[light] = ((data[at] & 0xFF) << 24) | ((data[at + 1] & 0xFF) << 16)
          | ((data[at + 2] & 0xFF) << 8);
      if (light == 0) {
        s.lightDir[0] = data[at + 8];
        s.lightDir[1] = data[at + 9];
        s.lightDir[2] = data[at + 10];
      }
    }

    private void vertices(State s, MeshBuilder out, int w0, int w1) {
      int n = ((w0 >>> 20) & 0xF) + 1;
      int v0 = (w0 >>> 16) & 0xF;
      byte[] data = segment(w1);
      int at = w1 & 0x00FF_FFFF;
      // Loads that would run past slot 15 drop the excess vertices.
      for (int i = 0; i < n && v0 + i < 16; i++, at += 16) {
        // x y z | flag | s t, then the normal's bytes or a colour's r g b | a.
        // position(3) texcoord(2) normal(3), then the raw colour word.
        float[] v = new float[9];
        v[0] = s16(data, at);
        v[1] = s16(data, at + 2);
        v[2] = s16(data, at + 4);
        // S and T are fixed point with five fraction bits, scaled by the texture scale, where
        // 0xFFFF is about 1. For example s = 1024 at 0xFFFF gives about 32 texels, which
        // triangle() turns into about 1.0 on a 32-wide texture.
        v[3] = s16(data, at + 8) * (s.texScaleS / 65536f) / 32f;
        v[4] = s16(data, at + 10) * (s.texScaleT / 65536f) / 32f;
        // Normal bytes are signed, so the cast keeps negative components.
        v[5] = data[at + 12];
        v[6] = data[at + 13];
        v[7] = data[at + 14];
        // The colour word rides in the float slot as raw bits. Batch reads it back with
        // floatToRawIntBits.
        v[8] = Float.intBitsToFloat(int32(data, at + 12)); // raw RGBA bits
        out.vertices[v0 + i] = v;
      }
    }

    private void triangle(State s, MeshBuilder out, int a, int b, int c) {
      // A texture is looked up only when it's on and the combiner reads it.
      int texture = s.textureOn && usesTexture(s) ? texture(s) : -1;
      long key = stateKey(s, texture);
      // A new batch starts whenever the key or the texture id changes. The first triangle starts
      // one because batchState is null.
      if (out.batchState == null || key != out.batchKey || texture != out.batchTexture) {
        out.flush();
        // State keeps changing after this point, so the batch keeps a copy of it.
        out.batchState = snapshot(s);
        out.batchTexture = texture;
        out.batchKey = key;
      }
      for (int i : new int[] {a, b, c}) {
        float[] v = out.vertices[i];
        if (v == null) return;
        v = v.clone();
        if (texture >= 0) {
          Texture t = textures.get(texture);
          v[3] = v[3] / t.width();
          v[4] = v[4] / t.height();
        }
        // Unlit vertices get a fixed up normal (0, 1, 0).
        if (!s.lighting()) {
          v[5] = 0;
          v[6] = 1;
          v[7] = 0;
        } else {
          // Normalise the copy; the vertex buffer keeps the raw normal.
          float nx = v[5], ny = v[6], nz = v[7];
          float l = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
          if (l > 0) { v[5] = nx / l; v[6] = ny / l; v[7] = nz / l; }
        }
        out.current.add(v);
      }
    }

    /** Whether the combiner reads the texture at all. */
    private static boolean usesTexture(State s) {
      // colorMode 2 means no texture and alphaMode 0 means texture alpha.
      return s.colorMode != COLOR_SHADE || s.alphaMode == ALPHA_TEXTURE;
    }

    /** Everything that decides which batch a vertex lands in, in that order. */
    private long stateKey(State s, int texture) {
      long key = s.geometryMode & (G_LIGHTING | G_TEXTURE_GEN | G_CULL_BACK);
      key = key * 31 + s.colorMode;
      key = key * 31 + s.alphaMode;
      key = key * 31 + s.constantAlpha;
      key = key * 31 + s.numLights;
      for (int l : s.lights) key = key * 31 + l;
      for (float d : s.lightDir) key = key * 31 + Float.floatToIntBits(d);
      key = key * 31 + s.texScaleS;
      key = key * 31 + s.texScaleT;
      return key * 31 + texture;
    }

    private static State snapshot(State s) {
      State c = new State();
      c.geometryMode = s.geometryMode;
      c.textureOn = s.textureOn;
      c.texScaleS = s.texScaleS; c.texScaleT = s.texScaleT;
      c.numLights = s.numLights;
      System.arraycopy(s.lights, 0, c.lights, 0, s.lights.length);
      System.arraycopy(s.lightDir, 0, c.lightDir, 0, 3);
      c.colorMode = s.colorMode; c.alphaMode = s.alphaMode; c.constantAlpha = s.constantAlpha;
      c.texWidth = s.texWidth; c.texHeight = s.texHeight;
      return c;
    }

    private static void combine(State s, int w0, int w1) {
      s.combine0 = w0; s.combine1 = w1;
      // (a - b) * c + d inputs of the first cycle, colour and alpha.
      int rgbA = (w0 >>> 20) & 0xF, rgbC = (w0 >>> 15) & 0x1F, rgbB = (w1 >>> 28) & 0xF, rgbD = (w1 >>> 15) & 0x7;
      int alphaA = (w0 >>> 12) & 0x7, alphaC = (w0 >>> 9) & 0x7, alphaB = (w1 >>> 12) & 0x7, alphaD = (w1 >>> 9) & 0x7;
      // CCMUX: texel0 = 1, shade = 4, and as c texel0_alpha = 8.
      boolean texA = rgbA == 1;                       // a = texel0
      boolean texC = rgbC == 1 || rgbC == 8;       // c = texel0 color / alpha
      boolean texD = rgbD == 1;                       // d = texel0 (decal)
      boolean shadeA = rgbA == 4;                      // a = shade
      boolean shadeC = rgbC == 4;                      // c = shade
      boolean shadeD = rgbD == 4;                      // d = shade
      boolean product = rgbB >= 8 || rgbB == 7;        // b = 0
      if (texD && !texA && !texC) {
        s.colorMode = COLOR_TEXTURE;                   // texel0 passthrough
      } else if (product && ((texA && shadeC) || (shadeA && texC))) {
        s.colorMode = COLOR_MODULATE;                  // texture times shade
      } else if (!texA && !texC && !texD) {
        s.colorMode = COLOR_SHADE;                     // no texture
      } else {
        // Other textured combiners: modulate if shade takes part, else texture alone.
        s.colorMode = shadeA || shadeC || shadeD ? COLOR_MODULATE : COLOR_TEXTURE;
      }
      boolean aTexture = alphaA == 1 || alphaC == 1 || alphaD == 1;
      boolean aShade = alphaA == 4 || alphaC == 4 || alphaD == 4;
      if (aTexture) {
        s.alphaMode = ALPHA_TEXTURE;
        s.constantAlpha = 0xFF;
      } else if (aShade) {
        s.alphaMode = ALPHA_SHADE;
      } else {
        s.alphaMode = ALPHA_CONSTANT;
        // Constant alpha comes from d, and only when a and b are both zero.
        s.constantAlpha = switch (alphaD) {
          // Alpha is the low byte of the RGBA word.
          case 3 -> s.prim & 0xFF;
          case 5 -> s.env & 0xFF;
          case 6 -> 0xFF;
          default -> 0;
        };
        // Constant alpha is kept only when a and b are both 7; any other pair gives 0xFF.
        if (alphaB != 7 || alphaA != 7) {
          s.constantAlpha = 0xFF;
        }
      }
    }

    private int texture(State s) {
      int[] tile = s.tiles[0];
      int[] size = s.tileSizes[0];
      // Tile sizes are fixed point with two fraction bits and the upper corner is inclusive. For
      // example 0 to 0x7C gives (124 >> 2) + 1 = 32 texels.
      int width = ((size[2] - size[0]) >> 2) + 1;
      int height = ((size[3] - size[1]) >> 2) + 1;
      int[] loaded = s.tmem.get(tile[2]);
      if (loaded == null || width <= 0 || height <= 0 || width > 256 || height > 256) {
        return -1;
      }
      s.texWidth = width;
      s.texHeight = height;
      int fmt = tile[0], siz = tile[1];
      // Packs the image address from bit 24, fmt at 21, siz at 19, width at 9 and height at 0. The
      // 256 cap above keeps width and height within their 9 bits.
      long key = ((loaded[0] & 0xFFFF_FFFFL) << 24) | ((long) fmt << 21)
          | ((long) siz << 19) | ((long) width << 9) | height;
      Integer id = textureIds.get(key);
      if (id != null) return id;

      byte[] data = segment(loaded[0]);
      int at = loaded[0] & 0x00FF_FFFF;
      // Format and size: RGBA16, IA8, IA16 and I8 are decoded.
      RomHud.Image decoded = switch ((fmt << 2) | siz) {
        case 0x02 -> RomHud.rgba16(data, at, width, height);
        case 0x0D -> ia8(data, at, width, height);
        case 0x0E -> RomHud.ia16(data, at, width, height);
        case 0x11 -> i8(data, at, width, height);
        default -> null;
      };
      if (decoded == null) return -1;
      // A zero mask or the clamp bit gives WRAP_CLAMP. Otherwise the mirror bit picks WRAP_MIRROR
      // over WRAP_REPEAT.
      int wrapS = tile[5] != 0 && (tile[3] & 2) == 0 ? ((tile[3] & 1) != 0 ? WRAP_MIRROR : WRAP_REPEAT) : WRAP_CLAMP;
      int wrapT = tile[6] != 0 && (tile[4] & 2) == 0 ? ((tile[4] & 1) != 0 ? WRAP_MIRROR : WRAP_REPEAT) : WRAP_CLAMP;
      textures.add(new Texture(width, height, decoded.rgba(), wrapS, wrapT));
      textureIds.put(key, textures.size() - 1);
      return textures.size() - 1;
    }

    // ── Segments ──

    private byte[] segment(int address) {
      int id = (address >>> 24) & 0x1F;
      byte[] data = segments[id];
      if (data == null) {
        throw new IllegalStateException(String.format("segment 0x%02X isn't loaded (0x%08X)", id, address));
      }
      // Only the start offset is checked here. Later reads past the end throw from the array
      // access instead.
      if ((address & 0x00FF_FFFF) >= data.length) {
        throw new IllegalStateException(String.format(
            "0x%08X is past segment 0x%02X's end", address, id));
      }
      return data;
    }

  }

  private static RomHud.Image ia8(byte[] data, int offset, int width, int height) {
    byte[] rgba = new byte[width * height * 4];
    for (int i = 0; i < width * height; i++) {
      int v = data[offset + i] & 0xFF;
      // Multiplying by 17 spreads 4 bits over 8: 0xF becomes 255.
      byte intensity = (byte) ((v >>> 4) * 17);
      rgba[4 * i] = intensity;
      rgba[4 * i + 1] = intensity;
      rgba[4 * i + 2] = intensity;
      rgba[4 * i + 3] = (byte) ((v & 0xF) * 17);
    }
    return new RomHud.Image(width, height, rgba);
  }

  /** I8: the intensity goes into every channel, alpha included. */
  private static RomHud.Image i8(byte[] data, int offset, int width, int height) {
    byte[] rgba = new byte[width * height * 4];
    for (int i = 0; i < width * height; i++) {
      byte intensity = data[offset + i];
      rgba[4 * i] = intensity;
      rgba[4 * i + 1] = intensity;
      rgba[4 * i + 2] = intensity;
      rgba[4 * i + 3] = intensity;
    }
    return new RomHud.Image(width, height, rgba);
  }

  // ── Byte helpers ──

  private static int s16(byte[] data, int at) {
    // Sign-extends, unlike u16.
    return (short) (((data[at] & 0xFF) << 8) | (data[at + 1] & 0xFF));
  }

  private static int u16(byte[] data, int at) {
    return ((data[at] & 0xFF) << 8) | (data[at + 1] & 0xFF);
  }

  private static int int32(byte[] data, int at) {
    return ((data[at] & 0xFF) << 24) | ((data[at + 1] & 0xFF) << 16)
        | ((data[at + 2] & 0xFF) << 8) | (data[at + 3] & 0xFF);
  }
}
