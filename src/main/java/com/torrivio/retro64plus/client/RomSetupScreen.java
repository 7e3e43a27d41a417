/*
 * Finds or imports the ROM, starts the library load, and polls each tick until it is ready or has
 * failed. The constructor picks the first state from the library status; `search` runs discovery
 * off the client thread and `importRom` copies a file picked with `FilePicker`, and both hop back
 * to the client thread through `minecraft().execute`. `state` decides which buttons `init` adds
 * and which text `drawOver` shows, and every state change calls `rebuild` so the widgets match.
 * `proceed` hands off to `next`, either from `tick` on READY or from the Continue button after a
 * failure.
 */
package com.torrivio.retro64plus.client;

import com.mojang.blaze3d.Blaze3D;
import com.torrivio.retro64plus.Retro64Plus;
import com.torrivio.retro64plus.platform.Services;
import com.torrivio.retro64plus.sm64.LibSM64;
import com.torrivio.retro64plus.sm64.NativePlatform;
import com.torrivio.retro64plus.sm64.Rom;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Finds or imports the ROM and waits for it to load before moving on to the next screen.
 */
public final class RomSetupScreen extends ModScreen {
	/**
	 * Scheduled on the client through `minecraft.schedule`, from `proceed` only.
	 */
	private final Runnable next;
	private State state = State.SEARCHING;
	/**
	 * Shown under the buttons; each new search clears it.
	 */
	private Component status = Component.empty();
	/** Guards {@link #proceed()} so the next screen is scheduled only once. */
	private boolean done;

	/**
	 * Wrap width in pixels for both the body text and the status text.
	 */
	private static final int TEXT_WIDTH = 320;

	/** Test-only states, development environments only: see {@link #devGate()}. */
	private final @Nullable String devGate;
	/** Ticks since the screen opened; drives the dev gate's screenshot and quit. */
	private int ticks;

	/**
	 * A test override, development environments only: {@code retro64plus_dev/gate} with
	 * {@code unsupported}, or {@code norom} to start the real import flow with discovery forced
	 * to miss. Null everywhere else.
	 */
	private static @Nullable String devGate() {
		if (!Services.PLATFORM.isDevelopmentEnvironment()) return null;

		var file = Services.PLATFORM.gameDir().resolve("retro64plus_dev").resolve("gate");
		try {
			// Stripped, so a file holding "norom" plus a trailing newline still matches; a read
			// error counts as no gate.
			return Files.exists(file) ? Files.readString(file).strip() : null;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * SEARCHING leads to MISSING or LOADING; MISSING goes to CHECKING on import, then to LOADING
	 * or back to MISSING; LOADING can drop to FAILED. Only the constructor sets UNSUPPORTED.
	 */
	private enum State { SEARCHING, MISSING, CHECKING, LOADING, UNSUPPORTED, FAILED }

	public RomSetupScreen(Runnable next) {
		super(Component.translatable("screen.retro64plus.rom_setup.title"));
		this.next = next;
		this.devGate = devGate();

		// Checked first, so the "unsupported" gate wins even when the library is already READY.
		if (LibSM64.status() == LibSM64.Status.UNSUPPORTED_SYSTEM || "unsupported".equals(devGate)) {
			state = State.UNSUPPORTED;
		} else if (LibSM64.status() == LibSM64.Status.READY) {
			// The first `tick` then sees READY and calls `proceed`.
			state = State.LOADING;
		} else if (LibSM64.status() != LibSM64.Status.NOT_STARTED) {
			// Already in flight; never start a second load.
			state = State.LOADING;
		} else {
			search(false);
		}
	}

	private void search(boolean again) {
		state = State.SEARCHING;
		// Does nothing when called from the constructor, because `minecraft` is still null before
		// `init`.
		rebuild();
		status = Component.empty();
		var configured = Retro64PlusClient.configuredRomPath();
		// Dev gate: behave as if no ROM had been installed.
		boolean hide = "norom".equals(devGate);
		// `hide` and `configured` are read on the client thread before the task starts. If
		// discovery throws, `rom` is null, so the error ends up in the MISSING branch without any
		// message.
		CompletableFuture.supplyAsync(() -> hide ? Optional.<Rom.Loaded>empty() : Rom.find(configured, Retro64PlusClient.modDir()))
			.whenComplete((rom, error) -> minecraft().execute(() -> {
				if (rom != null && rom.isPresent()) {
					start(rom.get());
				} else {
					// True only from the Check again button, so the first silent miss shows no
					// "not found" line.
					if (again) {
						status = Component.translatable("screen.retro64plus.rom_setup.not_found")
							.withStyle(ChatFormatting.GRAY);
					}
					state = State.MISSING;
					rebuild();
				}
			}));
	}

	/**
	 * Uses the singleton because the callback can come from the constructor's search, before the
	 * screen's `minecraft` field is set.
	 */
	private static Minecraft minecraft() {
		return Minecraft.getInstance();
	}

	private void start(Rom.Loaded rom) {
		state = State.LOADING;
		Retro64PlusClient.start(rom);
		rebuild();
	}

	@Override
	protected void init() {
		// MISSING adds a second row at y + 24, which is why `drawOver` moves its status down to
		// +92.
		int y = height / 2 + 40;
		switch (state) {
			case MISSING -> {
				// Three 100-wide buttons with 4-pixel gaps: x from -154 to -54, -50 to 50, and 54
				// to 154 around the centre.
				addRenderableWidget(Button.builder(Component.translatable("screen.retro64plus.rom_setup.choose"), b -> choose())
					.bounds(width / 2 - 154, y, 100, 20).build());
				addRenderableWidget(Button.builder(Component.translatable("screen.retro64plus.rom_setup.open_folder"), b -> openFolder())
					.bounds(width / 2 - 50, y, 100, 20).build());
				addRenderableWidget(Button.builder(Component.translatable("screen.retro64plus.rom_setup.check_again"), b -> search(true))
					.bounds(width / 2 + 54, y, 100, 20).build());
				addRenderableWidget(quit(y + 24));
			}
			case UNSUPPORTED -> addRenderableWidget(quit(y));
			case FAILED -> {
				// Continue goes on even though the load failed.
				addRenderableWidget(Button.builder(Component.translatable("screen.retro64plus.rom_setup.continue"), b -> proceed())
					.bounds(width / 2 - 154, y, 150, 20).build());
				addRenderableWidget(Button.builder(Component.translatable("menu.quit"), b -> minecraft.stop())
					.bounds(width / 2 + 4, y, 150, 20).build());
			}
			default -> {}
		}
	}

	private Button quit(int y) {
		return Button.builder(Component.translatable("menu.quit"), b -> minecraft.stop())
			.bounds(width / 2 - 75, y, 150, 20).build();
	}

	private void rebuild() {
		if (minecraft != null) {
			rebuildWidgets();
		}
	}

	@Override
	public void tick() {
		ticks++;

		// `proceed` leaves `state` at LOADING, so READY is seen again on every later tick.
		if (state == State.LOADING) {
			switch (LibSM64.status()) {
				case READY -> proceed();
				case FAILED -> {
					state = State.FAILED;
					status = Component.translatable("message.retro64plus.load_failed", LibSM64.error())
						.withStyle(ChatFormatting.RED);
					rebuild();
				}
				default -> {
				}
			}
		}

		// Dev gate: capture the screen, then log the state and quit.
		if (devGate != null && ticks == 100) {
			// At 20 ticks per second, tick 100 is about five seconds after the screen opens. The
			// file name carries the gate word.
			Screenshot.grab(minecraft.gameDirectory, "retro64plus_gate_" + devGate + ".png",
				minecraft.gameRenderer.mainRenderTarget(), 1, message ->
					Retro64Plus.LOGGER.info("Dev gate: {}", message.getString()));
		} else if (devGate != null && ticks == 110) {
			// Ten ticks after the screenshot request, so its callback has had time to log.
			Retro64Plus.LOGGER.info("Dev gate [{}]: state {}", devGate, state);
			minecraft.stop();
		}
	}

	/** Continues to the next screen, at most once. */
	private void proceed() {
		// Needed because `tick` keeps calling this while the status stays READY.
		if (done) return;
		done = true;
		minecraft.schedule(next);
	}

	private void choose() {
		// Keeps a second dialog from opening, and ignores clicks once the state has moved on.
		if (state != State.MISSING || FilePicker.isOpen()) return;

		FilePicker.open(
			Component.translatable("screen.retro64plus.rom_setup.dialog_title").getString(),
			new String[]{"*.z64", "*.v64", "*.n64"},
			Component.translatable("screen.retro64plus.rom_setup.dialog_filter").getString(),
			this::importRom
		);
	}

	private void importRom(Path source) {
		state = State.CHECKING;
		rebuild();
		status = Component.translatable("screen.retro64plus.rom_setup.checking").withStyle(ChatFormatting.GRAY);

		var folder = Retro64PlusClient.modDir();
		// The supplier can't throw checked exceptions, so an IOException reaches `whenComplete`
		// wrapped twice: a CompletionException around a RuntimeException around the IOException.
		CompletableFuture.supplyAsync(() -> {
			try {
				return Rom.importRom(source, folder);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}).whenComplete((rom, error) -> minecraft().execute(() -> {
			if (rom != null) {
				Retro64Plus.LOGGER.info("Imported ROM {} to {}", source, rom.path());
				status = Component.translatable("message.retro64plus.loading").withStyle(ChatFormatting.GRAY);
				start(rom);
			} else {
				state = State.MISSING;
				// Removes the outer CompletionException layer; `failure` then removes the
				// RuntimeException.
				status = failure(error.getCause() != null ? error.getCause() : error);
				rebuild();
			}
		}));
	}

	private static Component failure(Throwable error) {
		// Example: RuntimeException(IOException) becomes the IOException, while an
		// InvalidRomException passed in directly stays as it is.
		Throwable cause = error instanceof RuntimeException && error.getCause() != null ? error.getCause() : error;
		if (cause instanceof Rom.InvalidRomException invalid) {
			String key = switch (invalid.reason) {
				case NOT_N64_ROM -> "screen.retro64plus.rom_setup.not_n64_rom";
				case WRONG_ROM -> "screen.retro64plus.rom_setup.wrong_rom";
			};
			return Component.translatable(key).withStyle(ChatFormatting.RED);
		}

		// Genuine copy or read failure - log it; the player sees why.
		Retro64Plus.LOGGER.warn("Couldn't import the ROM", cause);
		return Component.translatable("screen.retro64plus.rom_setup.read_error").withStyle(ChatFormatting.RED);
	}

	private void openFolder() {
		var folder = Retro64PlusClient.modDir();
		try {
			// The folder may not exist yet; if creating it fails, that is logged and opening is
			// still tried.
			Files.createDirectories(folder);
		} catch (IOException e) {
			Retro64Plus.LOGGER.warn("Couldn't create {}", folder, e);
		}
		Blaze3D.openPath(folder);
	}

	@Override
	protected void drawOver(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		int y = height / 2 - 80;
		GuiDraw.centered(graphics, font, state == State.UNSUPPORTED
			? Component.translatable("screen.retro64plus.rom_setup.unsupported_title")
			: title, width / 2, y, 0xFFFFFFFF);
		y += 20;

		Component body = switch (state) {
			case SEARCHING, LOADING -> Component.translatable("message.retro64plus.loading");
			case UNSUPPORTED -> Component.translatable("screen.retro64plus.rom_setup.unsupported",
				NativePlatform.describeCurrent());
			default -> Component.translatable("screen.retro64plus.rom_setup.explanation");
		};
		for (var line : font.split(body, TEXT_WIDTH)) {
			GuiDraw.centered(graphics, font, line, width / 2, y, 0xFFD0D0D0);
			y += font.lineHeight + 2;
		}

		// A fixed status line, below the button rows for the current state.
		y = state == State.MISSING ? height / 2 + 92 : height / 2 + 68;
		for (var line : font.split(status, TEXT_WIDTH)) {
			GuiDraw.centered(graphics, font, line, width / 2, y, 0xFFFFFFFF);
			y += font.lineHeight + 2;
		}
	}

	@Override
	public boolean shouldCloseOnEsc() {
		// Escape can't close the screen; only the buttons or `proceed` lead away from it.
		return false;
	}
}
