/*
 * Builds and draws the particle rows of the config screen from a fixed list of ids, rebuilding
 * them whenever the search text, the filter mode or a particle's state changes. Each row reads its
 * on/off state from the shared config when built and holds two buttons. The toggle records an undo
 * snapshot on the screen, flips the state, saves and rebuilds every row; Preview hands the id to
 * the screen. Rows place their buttons again on every draw, because the list decides where each
 * row sits.
 */
package com.elsalin.gui;

import com.elsalin.ElsaLinClient;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * Scrolling list of particles on the Main tab: one row per particle that passes the search text and the
 * filter mode, with an on/off toggle and a Preview button.
 */
public class ParticleListWidget extends ContainerObjectSelectionList<ParticleListWidget.ParticleEntry> {

    public enum FilterMode { ALL, ENABLED, DISABLED }

    /** The list panel's left edge on the screen (its PAD). */
    private static final int LIST_LEFT = 8;

    private final ElsaLinScreen screen;
    private final List<String> allParticleIds;
    private String searchFilter = "";
    private FilterMode filterMode = FilterMode.ALL;

    public ParticleListWidget(Minecraft minecraft, int width, int height, int top, int itemHeight,
                              ElsaLinScreen screen, List<String> allParticleIds) {
        super(minecraft, width, height, top, itemHeight);
        // Moves the list to the panel's left edge after super has set its size and top.
        setX(LIST_LEFT);
        this.screen = screen;
        this.allParticleIds = allParticleIds;
    }

    /** Rebuilds the rows from the config's current states, keeping the scroll position. */
    public void refreshEntries() {
        // Read before the rows are cleared and set again after they are rebuilt, so a toggle keeps
        // the view where it was.
        double scroll = scrollAmount();
        clearEntries();
        // Both sides are lowercased with Locale.ROOT, so a search for "FLAME" matches
        // minecraft:flame.
        String query = searchFilter.toLowerCase(Locale.ROOT);
        for (String id : allParticleIds) {
            boolean enabled = ElsaLinClient.getConfig().isParticleEnabled(id);
            if (filterMode == FilterMode.ENABLED && !enabled) continue;
            if (filterMode == FilterMode.DISABLED && enabled) continue;
            // An empty query keeps every row the mode let through. Otherwise a row stays if its id
            // or display name contains the query, so "spore" keeps minecraft:crimson_spore and
            // minecraft:warped_spore.
            if (!query.isEmpty() && !id.toLowerCase(Locale.ROOT).contains(query)
                    && !ElsaLinScreen.getParticleDisplayName(id).toLowerCase(Locale.ROOT).contains(query)) {
                continue;
            }
            addEntry(new ParticleEntry(id, enabled));
        }
        setScrollAmount(scroll);
    }

    public void setSearchFilter(String search) {
        // Null counts as no search, and surrounding spaces are trimmed, so " ash " searches for
        // "ash".
        this.searchFilter = search == null ? "" : search.trim();
        // Scrolling to the top first means refreshEntries restores the top, not the old position,
        // for the newly filtered list.
        setScrollAmount(0);
        refreshEntries();
    }

    public void setFilterMode(FilterMode mode) {
        this.filterMode = mode;
        setScrollAmount(0);
        refreshEntries();
    }

    public FilterMode getFilterMode() {
        return filterMode;
    }

    public class ParticleEntry extends ContainerObjectSelectionList.Entry<ParticleEntry> {
        final String particleId;
        private final Button toggleButton;
        private final Button previewButton;

        ParticleEntry(String particleId, boolean enabled) {
            this.particleId = particleId;
            // §a and §c are the game's green and red formatting codes. The label is fixed at
            // construction and only updates because toggle rebuilds every row.
            this.toggleButton = ThemedButton.create(Component.literal(enabled ? "§aON" : "§cOFF"),
                    btn -> toggle(), 0, 0, 40, 20);
            this.previewButton = ThemedButton.create(Component.literal("Preview"),
                    btn -> screen.setPreviewParticle(particleId), 0, 0, 50, 20);
        }

        private void toggle() {
            // The snapshot is taken before the change, so undo brings back the state shown before
            // this click.
            screen.pushUndoSnapshot();
            var config = ElsaLinClient.getConfig();
            config.setParticleEnabled(particleId, !config.isParticleEnabled(particleId));
            // Each click is written to disk at once. Rebuilding afterwards drops this row if the
            // filter no longer matches it, for example turning a particle off while in ENABLED
            // mode.
            ElsaLinClient.saveConfig();
            refreshEntries();
        }

        @Override
        public List<? extends GuiEventListener> children() {
            // Listing both buttons as children lets the list pass clicks and focus on to them.
            return List.of(toggleButton, previewButton);
        }

        @Override
        public void extractContent(GuiGraphicsExtractor context, int mouseX, int mouseY, boolean hovered, float delta) {
            int x = getX(), y = getY(), w = getWidth(), h = getHeight();
            // The hover fill reaches 2 pixels above and below the row.
            if (hovered) context.fill(x, y - 2, x + w, y + h + 2, 0xFF15151E);
            var font = minecraft.font;
            context.text(font, Component.literal(ElsaLinScreen.getParticleDisplayName(particleId)),
                    x + 6, y + 2, 0xFFDDDDEE);
            context.text(font, Component.literal(particleId), x + 6, y + 12, 0xFF666677);
            // Centers the 20-pixel-high buttons vertically, so a 24-pixel row puts them at y + 2.
            int buttonY = y + (h - 20) / 2;
            // The 50-wide Preview spans w-54 to w-4, and the 40-wide toggle spans w-98 to w-58,
            // leaving a 4-pixel gap between them and 4 pixels at the right edge.
            previewButton.setX(x + w - 54);
            previewButton.setY(buttonY);
            toggleButton.setX(x + w - 98);
            toggleButton.setY(buttonY);
            toggleButton.extractRenderState(context, mouseX, mouseY, delta);
            previewButton.extractRenderState(context, mouseX, mouseY, delta);
        }
    }
}
