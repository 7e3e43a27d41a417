/*
 * Shows a centered shop panel listing server-supplied offers, seven rows at a time, with the
 * player's coin and star totals in its top-right corner. A left click on a row stores its index in
 * `selected`, and the wheel moves `scroll`, the index of the first visible row. The buy button is
 * enabled only while the selection is in range and both totals cover the offer's cost. That check
 * is repeated on every tick, because the totals can change while the screen is open. Pressing the
 * button sends only the selected index to the server in a ShopBuy payload.
 */
package com.torrivio.retro64plus.client;

import com.torrivio.retro64plus.net.Payloads;
import com.torrivio.retro64plus.platform.Services;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/** The shop: a scrollable offer list. Pick a row, then buy it. */
public final class ShopScreen extends ModScreen {
    private static final int WIDTH = 248, HEIGHT = 206;
    private static final int ROW = 20, ROWS = 7;
    private static final int LIST_TOP = 28;
    private static final int PANEL = 0xF0201A14, BORDER = 0xFF8A6A3A,
            ROW_HOVER = 0x40FFFFFF, ROW_SELECTED = 0x60FFD34A;
    private static final int TEXT = 0xFFFFFFFF, SHORT = 0xFFFF5555, PRICE = 0xFFFFE04A;

    private final List<Payloads.Offer> offers;
    /**
     * `selected` is -1 until a row is clicked.
     */
    private int selected = -1, scroll;
    private Button buy;

    public ShopScreen(List<Payloads.Offer> offers) {
        super(Component.translatable("screen.retro64plus.shop"));
        this.offers = offers;
    }

    private int left() { return (width - WIDTH) / 2; }
    private int top() { return (height - HEIGHT) / 2; }

    @Override
    protected void init() {
        // The button is centered horizontally and sits 28 pixels above the panel's bottom edge.
        buy = addRenderableWidget(Button
                .builder(Component.translatable("screen.retro64plus.shop.buy"), b -> buy())
                .bounds(left() + WIDTH / 2 - 40, top() + HEIGHT - 28, 80, 20).build());
        updateBuy();
    }

    private void buy() {
        // Validates the index and the cost on the client before sending anything, so an
        // out-of-range or unaffordable pick sends nothing.
        if (selected >= 0 && selected < offers.size() && affordable(offers.get(selected)))
            Services.NETWORK.sendToServer(new Payloads.ShopBuy(selected));
    }

    private static boolean affordable(Payloads.Offer offer) {
        return ClientCoins.coins() >= offer.price() && ClientCoins.stars() >= offer.stars();
    }

    private void updateBuy() {
        // `buy` is still null if this runs before init has created the button.
        if (buy != null)
            buy.active = selected >= 0 && selected < offers.size()
                    && affordable(offers.get(selected));
    }

    @Override
    public void tick() {
        updateBuy();
    }

    @Override
    protected void drawOver(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        int x = left(), y = top();
        GuiDraw.text(graphics, font, title, x + 8, y + 9, TEXT, true);
        // Totals top-right.
        int right = x + WIDTH - 8;
        String stars = Integer.toString(ClientCoins.stars());
        String coins = Integer.toString(ClientCoins.coins());
        // Stars are drawn rightmost, and `amount` returns where the star glyph starts. Subtracting
        // 8 leaves a gap, and the coin total is then right-aligned to that point.
        right = amount(graphics, stars, CoinArt.GLYPH_STAR, right, y + 8, TEXT) - 8;
        amount(graphics, coins, CoinArt.GLYPH_COIN, right, y + 8, TEXT);

        int listLeft = x + 6, listRight = x + WIDTH - 6;
        Payloads.Offer hovered = null;
        if (offers.isEmpty()) {
            GuiDraw.centered(graphics, font,
                    Component.translatable("screen.retro64plus.shop.empty"),
                    x + WIDTH / 2, y + LIST_TOP + 40, TEXT);
        }
        for (int row = 0; row < ROWS && scroll + row < offers.size(); row++) {
            int i = scroll + row;
            Payloads.Offer offer = offers.get(i);
            int rowTop = y + LIST_TOP + row * ROW;
            boolean hover = mouseX >= listLeft && mouseX < listRight
                    && mouseY >= rowTop && mouseY < rowTop + ROW;
            // Selection takes precedence over hover, so a hovered selected row keeps its selected
            // tint.
            if (i == selected) graphics.fill(listLeft, rowTop, listRight, rowTop + ROW, ROW_SELECTED);
            else if (hover) graphics.fill(listLeft, rowTop, listRight, rowTop + ROW, ROW_HOVER);
            GuiDraw.item(graphics, font, offer.stack(), listLeft + 2, rowTop + 2);
            GuiDraw.text(graphics, font, offer.stack().getHoverName(), listLeft + 22, rowTop + 6, TEXT, true);
            // Price column: coins, and a star cost next to it when the offer has one.
            int priceRight = amount(graphics, Integer.toString(offer.price()), CoinArt.GLYPH_COIN, listRight - 4,
                    rowTop + 6, ClientCoins.coins() >= offer.price() ? PRICE : SHORT);
            if (offer.stars() > 0) {
                // The star cost is right-aligned 8 pixels left of where the coin glyph starts.
                amount(graphics, Integer.toString(offer.stars()), CoinArt.GLYPH_STAR, priceRight - 8, rowTop + 6,
                        ClientCoins.stars() >= offer.stars() ? TEXT : SHORT);
            }
            if (hover) hovered = offer;
        }
        if (offers.size() > ROWS) { // scrollbar
            int barTop = y + LIST_TOP, barHeight = ROWS * ROW;
            // The thumb length is proportional to the visible share of the list, with a minimum of
            // 12 pixels. For example, with 14 offers it is 140*7/14 = 70. The thumb then travels
            // (140-70)*scroll/7, so at scroll 7 it reaches the bottom. The enclosing check
            // guarantees the divisor is positive.
            int thumb = Math.max(12, barHeight * ROWS / offers.size());
            int thumbTop = barTop + (barHeight - thumb) * scroll / (offers.size() - ROWS);
            graphics.fill(x + WIDTH - 5, thumbTop, x + WIDTH - 3, thumbTop + thumb, BORDER);
        }
        if (hovered != null) GuiDraw.itemTooltip(graphics, font, hovered.stack(), mouseX, mouseY);
    }

    /** Right-aligned "glyph n" (11 = coin, 12 = star); returns the x the glyph starts at. */
    private int amount(GuiGraphicsExtractor graphics, String number, int glyph, int right, int y, int color) {
        int textWidth = font.width(number);
        // The 16-pixel glyph is scaled to 9 pixels, and 2 more pixels leave a gap before the
        // number. For a number 12 pixels wide, the glyph starts 23 pixels left of `right`.
        int start = right - textWidth - 11;
        Identifier texture = CoinArt.texture();
        GuiDraw.push(graphics);
        GuiDraw.translate(graphics, start, y - 1);
        GuiDraw.scale(graphics, 9f / 16f, 9f / 16f);
        // The source u is 16 * glyph, so the glyph index selects a 16-pixel column of the CoinArt
        // texture.
        GuiDraw.blit(graphics, texture, 0, 0, 16 * glyph, CoinArt.GLYPH_Y, 16, 16, CoinArt.WIDTH, CoinArt.HEIGHT);
        GuiDraw.pop(graphics);
        GuiDraw.text(graphics, font, number, right - textWidth, y, color);
        return start;
    }

    @Override
    protected void drawBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        int x = left(), y = top();
        graphics.fill(x - 1, y - 1, x + WIDTH + 1, y + HEIGHT + 1, BORDER);
        graphics.fill(x, y, x + WIDTH, y + HEIGHT, PANEL);
        // A one-pixel divider line just above the list separates the title and totals from the
        // rows.
        graphics.fill(x + 6, y + LIST_TOP - 3, x + WIDTH - 6, y + LIST_TOP - 2, BORDER);
    }

    @Override
    protected boolean click(double mouseX, double mouseY, int button) {
        int listLeft = left() + 6, listRight = left() + WIDTH - 6, listTop = top() + LIST_TOP;
        if (button == 0 && mouseX >= listLeft && mouseX < listRight
                && mouseY >= listTop && mouseY < listTop + ROWS * ROW) {
            // Integer division by the 20-pixel row height gives the visible row, and scroll is
            // added to it. For example, a click 45 pixels below the list top with scroll 3 gives
            // index 5.
            int i = scroll + (int) ((mouseY - listTop) / ROW);
            // Clicks on empty rows below the last offer fall through and return false.
            if (i < offers.size()) {
                selected = i;
                updateBuy();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // signum moves exactly one row per wheel event, whatever its magnitude, and scrolling up
        // lowers the index. The clamp keeps a full last page. With 10 offers the range is 0..3,
        // and with 7 or fewer it is 0.
        scroll = Mth.clamp(
                scroll - (int) Math.signum(scrollY), 0, Math.max(0, offers.size() - ROWS));
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the shop is open.
        return false;
    }

    void devBuy(int index) {
        // No bounds check is done here because buy() performs the index check before sending.
        selected = index;
        updateBuy();
        buy();
    }
}
