package com.elsalin.gui;

import com.elsalin.ElsaLinClient;
import com.elsalin.config.ParticleConfig;
import com.elsalin.config.PresetManager;
import com.elsalin.net.ModStatsClient;
import com.elsalin.net.ServerPresetBinder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Main configuration GUI with a top tab bar:
 *   Main     — particle list browser, selectable preset dropdown.
 *   Presets  — manage local presets: save, create, rename, delete, apply.
 *   Servers  — bind a local preset to a specific server address.
 *   Options  — misc settings: announcement toggle, theme, manual fallback preset.
 */
public class ElsaLinScreen extends Screen {

    // ── Tabs ──────────────────────────────────────────────────────────────

    public enum Tab {
        MAIN("Main"),
        PRESETS("Presets"),
        SERVERS("Servers"),
        OPTIONS("Options");

        /**
         * Literal display text, also measured for the tab width in init().
         */
        public final String label;

        Tab(String label) {
            this.label = label;
        }
    }

    /** Current tab persisted across screen opens within a session. */
    private static Tab currentTab = Tab.MAIN;

    private static final int TAB_HEIGHT = 22;
    private static final int TAB_GAP = 2;

    /**
     * Indexed by Tab.ordinal(), so both arrays have a slot for every tab, including hidden ones.
     */
    private int[] tabX = new int[Tab.values().length];
    private int[] tabW = new int[Tab.values().length];
    private int tabY;

    /** Tabs shown in the tab bar, in display order. The Presets and Servers tabs
     *  are only present when Advanced Mode is on. */
    private List<Tab> visibleTabs() {
        List<Tab> v = new ArrayList<>();
        v.add(Tab.MAIN);
        if (ElsaLinClient.getConfig().isAdvancedMode()) {
            v.add(Tab.PRESETS);
            v.add(Tab.SERVERS);
        }
        v.add(Tab.OPTIONS);
        return v;
    }

    // ── Undo stack ────────────────────────────────────────────────────────

    private static final int MAX_UNDO = 10;
    /**
     * One undo step: the full particle-state map plus the active preset name. The manual preset
     * and server bindings are not part of it.
     */
    private record UndoSnapshot(Map<String, Boolean> states, String activePreset) {}
    /**
     * Static, so undo history survives closing and reopening the screen within a session. push and
     * pop work at the head, and the tail holds the oldest snapshot.
     */
    private static final Deque<UndoSnapshot> UNDO_STACK = new ArrayDeque<>();
    private Button undoButton;

    // Particle-list filter buttons (next to the search field on the Main tab).
    private Button filterAllButton;
    private Button filterEnabledButton;
    private Button filterDisabledButton;

    // ── Layout constants ──────────────────────────────────────────────────

    // Theme palette (mutable so the active theme can override them — see init()).
    private static final int SIDEBAR_WIDTH = 190;
    private static final int HEADER_HEIGHT = 32;
    private static final int PAD = 8;
    private int ACCENT = 0xFFBB86FC;
    private int ACCENT_DIM = 0xFF7B4FAF;
    private int ACCENT_SUBTLE = 0xFF4A3670;
    private static final int BG_DARK = 0xF00D0D12;
    private static final int BG_PANEL = 0xE8141418;
    private static final int BORDER = 0xFF252530;
    private static final int BORDER_LIGHT = 0xFF35354A;
    private static final int TEXT_DIM = 0xFF777790;
    private static final int TEXT_BRIGHT = 0xFFDDDDEE;

    // ── Widgets ───────────────────────────────────────────────────────────

    private ParticleListWidget particleList;
    private EditBox searchField;
    private ParticlePreviewRenderer previewRenderer;

    private String previewParticleId = null;

    private List<String> presetNames;
    private int currentPresetIndex = 0;
    private boolean dropdownOpen = false;
    // Dropdown draws as an overlay rather than via addRenderableWidget since it
    // appears on top of the preview area; we store its geometry so mouseClicked
    // can route to it directly.
    private int dropdownX, dropdownY, dropdownW;
    private Button presetDropdownButton;

    // Naming new preset
    private boolean namingNewPreset = false;
    private EditBox presetNameField;
    private Button confirmNewPresetButton;
    private Button cancelNewPresetButton;

    private List<String> allParticleIds;

    // Main-tab layout internals (computed in initMainTab)
    private int sidebarX;
    private int previewTop;
    private int previewBottom;
    private int listAreaLeft;
    private int listAreaRight;

    // Screen to return to on close
    private final Screen parentScreen;

    // Servers-tab widget refs
    private EditBox serverIpInput;
    private Button addBindingButton;
    private Button bindCurrentButton;
    private int serversBindingPresetIndex = 0; // dropdown index into presetNames for the Add form
    private Button serversPresetDropdownButton;

    // Inline dropdown for the Servers-tab "Add binding" preset picker, drawn as
    // an overlay like the Main-tab preset dropdown.
    private boolean serversDropdownOpen = false;
    private int serversDropdownX, serversDropdownY, serversDropdownW;
    private int serversStatusY;
    private int serversListTop, serversListBottom;
    private int serversScrollOffset = 0;
    private int serversRowHeight = 24;

    // Options-tab widget refs
    private Button optAnnouncementsButton;
    private Button optColorThemeButton;

    // Theme dropdown on the Options tab, rendered inline with clicks routed manually.
    private boolean themeDropdownOpen = false;
    private int themeDropdownX, themeDropdownY, themeDropdownW;

    // ── Presets-tab detail overlay state ──────────────────────────────────
    //   null selectedPresetDetail = normal list view.
    //   non-null = detail overlay for that preset, including a list of particle
    //   toggles for preview.
    private String selectedPresetDetail = null;
    // 0 = collapsed (list takes full width), 1 = open (list takes left half,
    // detail occupies right half). Animated each frame so opening/closing slides
    // the list smoothly rather than popping it.
    private float detailAnim = 0f;
    private long detailAnimLastNs = 0;
    // When true, the detail header shows an in-place rename input for the preset
    // name until the user saves or cancels.
    private boolean renamingPreset = false;
    private EditBox renameField;
    // Detail-panel preset toggle states (loaded from disk on open; not applied
    // to the live config — purely informational snapshot).
    private Map<String, Boolean> detailStates = null;
    // Scroll offset (in pixels) for the detail panel's particle list.
    private int detailScroll = 0;

    public ElsaLinScreen() {
        this(null);
    }

    public ElsaLinScreen(Screen parent) {
        super(Component.translatable("elsalin.screen.title"));
        this.parentScreen = parent;
    }

    @Override
    protected void init() {
        super.init();

        // Reload the active theme from config and refresh the palette fields so
        // every render path picks up the new colors next frame.
        Theme theme = Theme.byId(ElsaLinClient.getConfig().getColorTheme());
        ACCENT = theme.accent();
        ACCENT_DIM = theme.accentDim();
        ACCENT_SUBTLE = theme.accentSubtle();

        // Enumerate particles once.
        allParticleIds = new ArrayList<>();
        for (ParticleType<?> particleType : BuiltInRegistries.PARTICLE_TYPE) {
            Identifier id = BuiltInRegistries.PARTICLE_TYPE.getKey(particleType);
            if (id != null) allParticleIds.add(id.toString());
        }
        // Added when the registry does not yield it. contains() prevents a duplicate, and the sort
        // below puts it in alphabetical place.
        if (!allParticleIds.contains("minecraft:block_crumble")) {
            allParticleIds.add("minecraft:block_crumble");
        }
        Collections.sort(allParticleIds);

        presetNames = ElsaLinClient.getPresetManager().getPresetNames();

        // The dropdown starts on the currently active preset.
        String activePreset = ElsaLinClient.getConfig().getActivePreset();
        // indexOf returns -1 when the active preset is not listed, and max maps that to 0. Every
        // presetNames.get(currentPresetIndex) in this class therefore relies on the list holding
        // at least one entry.
        currentPresetIndex = Math.max(0, presetNames.indexOf(activePreset));

        // ── Tab bar ──────────────────────────────────────────────────────
        tabY = 5;
        List<Tab> visible = visibleTabs();
        // If currentTab has been toggled out (e.g. user flipped Advanced Mode off
        // while sitting on Presets), bounce to Main so we don't render an orphan.
        if (!visible.contains(currentTab)) currentTab = Tab.MAIN;
        // Reset all tab positions to "width 0" so hit-tests can't
        // accidentally match a stale entry for a tab that's now hidden.
        Arrays.fill(tabX, 0);
        Arrays.fill(tabW, 0);
        int tx = PAD;
        for (Tab t : visible) {
            // Tabs run left to right from PAD. Each is its label width plus 18 px, with TAB_GAP
            // between tabs; a 24 px label gives a 42 px tab, and the next starts at 8 + 42 + 2 =
            // 52.
            int w = font.width(t.label) + 18;
            tabX[t.ordinal()] = tx;
            tabW[t.ordinal()] = w;
            tx += w + TAB_GAP;
        }

        // Rebuild whole widget tree per tab so no stale widget survives a tab switch.
        switch (currentTab) {
            case MAIN -> initMainTab();
            case PRESETS -> initPresetsTab();
            case SERVERS -> initServersTab();
            case OPTIONS -> initOptionsTab();
        }
    }

    private void switchTab(Tab tab) {
        if (tab == currentTab) return;
        currentTab = tab;
        dropdownOpen = false;
        serversDropdownOpen = false;
        themeDropdownOpen = false;
        // rebuildWidgets clears the widget list and reruns init(), which builds only the new tab's
        // widgets, so any text typed into fields is lost. The early return above avoids that when
        // the current tab is clicked again.
        rebuildWidgets();
    }

    // ── Main tab ──────────────────────────────────────────────────────────

    private void initMainTab() {
        previewRenderer = new ParticlePreviewRenderer();

        // Lay out: particle list on the left, sidebar on the right.
        sidebarX = this.width - SIDEBAR_WIDTH - PAD;
        int listLeft = PAD;
        // At width 854, sidebarX is 854 - 190 - 8 = 656, and the list spans x 8 to 648.
        int listWidth = sidebarX - PAD - listLeft;
        listAreaLeft = listLeft;
        listAreaRight = listLeft + listWidth;

        // Search + filter row.
        int searchY = HEADER_HEIGHT + 4;
        int listTop = searchY + 24;  // Room for search + filter buttons.
        int listHeight = this.height - listTop - PAD;

        // Filter buttons (All / Enabled / Disabled) sit to the right of the search field.
        int filterBtnW = 30;
        int filterBlockW = filterBtnW * 3 + 4;
        // The search field gets the rest: 640 - 8 - 94 - 6 = 532 px at that width. The three 30 px
        // filter buttons then sit at 550, 582 and 614, 2 px apart, ending before the list edge.
        int searchWidth = listWidth - PAD - filterBlockW - 6;

        searchField = new EditBox(this.font,
                listLeft + 4, searchY, searchWidth, 18,
                Component.translatable("elsalin.label.search"));
        searchField.setHint(Component.translatable("elsalin.label.search"));
        searchField.setResponder(this::onSearchChanged);
        addRenderableWidget(searchField);

        int filterX = listLeft + 4 + searchWidth + 6;
        filterAllButton = ThemedButton.create(
                Component.translatable("elsalin.button.filter_all"),
                btn -> setFilterMode(ParticleListWidget.FilterMode.ALL),
                filterX, searchY, filterBtnW, 18);
        addRenderableWidget(filterAllButton);
        filterEnabledButton = ThemedButton.create(
                Component.translatable("elsalin.button.filter_enabled"),
                btn -> setFilterMode(ParticleListWidget.FilterMode.ENABLED),
                filterX + filterBtnW + 2, searchY, filterBtnW, 18);
        addRenderableWidget(filterEnabledButton);
        filterDisabledButton = ThemedButton.create(
                Component.translatable("elsalin.button.filter_disabled"),
                btn -> setFilterMode(ParticleListWidget.FilterMode.DISABLED),
                filterX + (filterBtnW + 2) * 2, searchY, filterBtnW, 18);
        addRenderableWidget(filterDisabledButton);

        particleList = new ParticleListWidget(
                this.minecraft, listWidth, listHeight, listTop, 26, this, allParticleIds);
        particleList.refreshEntries();
        addRenderableWidget(particleList);
        updateFilterButtonStates();

        // Sidebar layout
        int sx = sidebarX + PAD;
        int sw = SIDEBAR_WIDTH - PAD * 2;
        int curY = HEADER_HEIGHT + 4;

        // Preset dropdown, rendered inline below the button when opened.
        dropdownX = sx;
        // Placed 2 px below the 20 px dropdown button.
        dropdownY = curY + 22;
        dropdownW = sw;
        presetDropdownButton = ThemedButton.create(
                Component.literal("▼ " + getCurrentPresetDisplayName()),
                btn -> dropdownOpen = !dropdownOpen,
                sx, curY, sw, 20);
        addRenderableWidget(presetDropdownButton);
        curY += 24;

        // Save / New / Delete row
        int btnW3 = (sw - 8) / 3;
        addRenderableWidget(ThemedButton.create(Component.literal("Save"),
                btn -> saveCurrentPreset(), sx, curY, btnW3, 20));
        addRenderableWidget(ThemedButton.create(Component.literal("New"),
                btn -> startNamingNewPreset(), sx + btnW3 + 4, curY, btnW3, 20));
        addRenderableWidget(ThemedButton.create(Component.literal("Delete"),
                btn -> deleteCurrentPreset(), sx + (btnW3 + 4) * 2, curY, sw - (btnW3 + 4) * 2, 20));
        curY += 24;

        // Naming-preset input (appears/disappears via `visible`)
        presetNameField = new EditBox(this.font, sx, curY, sw - 52, 18, Component.literal("Preset name"));
        presetNameField.setHint(Component.literal("Preset name..."));
        presetNameField.setMaxLength(32);
        // Kept in the widget tree but hidden. The New and cancel paths toggle visibility instead
        // of rebuilding.
        presetNameField.visible = false;
        addRenderableWidget(presetNameField);
        confirmNewPresetButton = ThemedButton.create(Component.literal("✔"),
                btn -> confirmNewPreset(), sx + sw - 48, curY, 22, 18);
        confirmNewPresetButton.visible = false;
        addRenderableWidget(confirmNewPresetButton);
        cancelNewPresetButton = ThemedButton.create(Component.literal("✖"),
                btn -> cancelNamingNewPreset(), sx + sw - 24, curY, 22, 18);
        cancelNewPresetButton.visible = false;
        addRenderableWidget(cancelNewPresetButton);
        curY += 24;

        // Preview region — bounded between current curY and bottom bar.
        previewTop = curY;
        int bottomReserved = 96; // All on/off row (24) + Undo row (24) + Done (24) + padding (24)
        if (ElsaLinClient.isSodiumLoaded()) bottomReserved += 24; // Sodium status row
        previewBottom = this.height - PAD - bottomReserved;
        int minPreview = 60;
        // On short screens the 60 px floor takes precedence over bottomReserved.
        if (previewBottom - previewTop < minPreview) previewBottom = previewTop + minPreview;

        // Bottom buttons
        int bottomY = this.height - PAD - 20;
        addRenderableWidget(ThemedButton.create(Component.translatable("elsalin.button.done"),
                btn -> onClose(), sx, bottomY, sw, 20));

        // All-on/all-off row sits just above Done.
        int halfW = (sw - 4) / 2;
        int allBtnY = bottomY - 24;
        addRenderableWidget(ThemedButton.create(Component.translatable("elsalin.button.toggle_all_on"),
                btn -> {
                    // The snapshot is pushed before the change, so undo returns to the state
                    // before the click.
                    pushUndoSnapshot();
                    ElsaLinClient.getConfig().enableAll();
                    particleList.refreshEntries();
                    ElsaLinClient.saveConfig();
                }, sx, allBtnY, halfW, 20));
        addRenderableWidget(ThemedButton.create(Component.translatable("elsalin.button.toggle_all_off"),
                btn -> {
                    pushUndoSnapshot();
                    // disableAll receives the full id list, including the entry added in init().
                    ElsaLinClient.getConfig().disableAll(allParticleIds);
                    particleList.refreshEntries();
                    ElsaLinClient.saveConfig();
                }, sx + halfW + 4, allBtnY, halfW, 20));

        // Undo button — full sidebar width, just above the all-on/all-off row
        int undoY = allBtnY - 24;
        undoButton = ThemedButton.create(Component.translatable("elsalin.button.undo"),
                btn -> performUndo(), sx, undoY, sw, 20);
        addRenderableWidget(undoButton);
        updateUndoButtonState();

        // Inactive Sodium status row just above Undo, shown only when Sodium is detected.
        if (ElsaLinClient.isSodiumLoaded()) {
            ThemedButton sodiumBtn = ThemedButton.create(
                    Component.literal("§aSodium ✓"),
                    btn -> {}, sx, undoY - 24, sw, 20);
            sodiumBtn.active = false;
            addRenderableWidget(sodiumBtn);
        }
    }

    // ── Presets tab ───────────────────────────────────────────────────────

    private void initPresetsTab() {
        int top = HEADER_HEIGHT + 10;
        int bottomY = this.height - PAD - 20;
        int colW = Math.min(720, this.width - PAD * 2);
        int colX = (this.width - colW) / 2;

        // Widget refs from any prior detail overlay are gone after rebuild.
        renameField = null;
        presetNameField = null;

        if (selectedPresetDetail == null) {
            // ── List view: name field + create/save-current buttons ──
            presetNameField = new EditBox(this.font, colX, top, colW - 110, 18,
                    Component.literal("Preset name"));
            presetNameField.setHint(Component.literal("New preset name..."));
            presetNameField.setMaxLength(32);
            addRenderableWidget(presetNameField);

            // The name field is colW - 110 wide. Create starts 4 px after it, and Save Current
            // takes the last 52 px.
            addRenderableWidget(ThemedButton.create(Component.literal("Create"),
                    btn -> createPresetFromField(), colX + colW - 106, top, 50, 18));
            addRenderableWidget(ThemedButton.create(Component.literal("Save Current"),
                    btn -> savePresetFromField(), colX + colW - 52, top, 52, 18));
        } else {
            // ── Detail overlay: back, rename, apply, delete controls ──
            int rowY = top;
            addRenderableWidget(ThemedButton.create(Component.literal("← Back"),
                    btn -> closeDetail(), colX, rowY, 60, 18));

            // Rename flow: while renamingPreset is true, show a name input
            // with Save / Cancel; otherwise show a single "Rename" entry button.
            boolean builtin = isBuiltin(selectedPresetDetail);
            // A built-in preset never shows the rename input, even if renamingPreset is set.
            if (renamingPreset && !builtin) {
                // At colW 720 the field is max(100, 360 - 180) = 180 px wide. Save then sits at
                // colX + 250 and ✖ at colX + 308, 4 px after Save's 54 px.
                renameField = new EditBox(this.font, colX + 66, rowY,
                        Math.max(100, colW / 2 - 180), 18, Component.literal("Rename"));
                renameField.setMaxLength(32);
                renameField.setValue(selectedPresetDetail);
                // Focused so keyPressed sends typing here ahead of any other field.
                renameField.setFocused(true);
                addRenderableWidget(renameField);
                addRenderableWidget(ThemedButton.create(Component.literal("✔ Save"),
                        btn -> commitRename(), colX + 66 + Math.max(100, colW / 2 - 180) + 4,
                        rowY, 54, 18));
                addRenderableWidget(ThemedButton.create(Component.literal("✖"),
                        btn -> cancelRename(), colX + 66 + Math.max(100, colW / 2 - 180) + 62,
                        rowY, 22, 18));
            } else {
                Button renameBtn = ThemedButton.create(Component.literal("Rename"),
                        btn -> startRename(), colX + 66, rowY, 60, 18);
                renameBtn.active = !builtin;
                addRenderableWidget(renameBtn);
            }

            int deleteW = 60;
            int applyW = 60;
            // Delete is flush right, with Apply 4 px to its left. At colW 720, Apply spans colX +
            // 596 to 656 and Delete spans 660 to 720.
            addRenderableWidget(ThemedButton.create(Component.literal("Apply"),
                    btn -> applySelectedPresetFromDetail(),
                    colX + colW - applyW - deleteW - 4, rowY, applyW, 18));
            Button delBtn = ThemedButton.create(Component.literal("§cDelete"),
                    btn -> deleteSelectedPresetFromDetail(),
                    colX + colW - deleteW, rowY, deleteW, 18);
            delBtn.active = !builtin;
            addRenderableWidget(delBtn);
        }

        addRenderableWidget(ThemedButton.create(Component.translatable("elsalin.button.done"),
                btn -> onClose(), colX, bottomY, colW, 20));
    }

    private void createPresetFromField() {
        if (presetNameField == null) return;
        String name = presetNameField.getValue().trim();
        if (name.isEmpty()) return;
        if (isBuiltin(name)) return;
        // An existing name is overwritten with the live states, and the list only grows for a new
        // name. The active preset is left unchanged.
        if (!presetNames.contains(name)) presetNames.add(name);
        ElsaLinClient.getPresetManager().savePreset(name, ElsaLinClient.getConfig().getParticleStates());
        presetNameField.setValue("");
    }

    private void savePresetFromField() {
        // If the name field has content use that as target; otherwise overwrite the
        // currently-active preset.
        if (presetNameField == null) return;
        String name = presetNameField.getValue().trim();
        // With an empty field, the preset at the dropdown index is overwritten. A built-in name is
        // refused either way.
        if (name.isEmpty()) name = presetNames.get(currentPresetIndex);
        if (isBuiltin(name)) return;
        if (!presetNames.contains(name)) presetNames.add(name);
        ElsaLinClient.getPresetManager().savePreset(name, ElsaLinClient.getConfig().getParticleStates());
        presetNameField.setValue("");
    }

    /**
     * Names matched here get an inactive Rename and Delete in the detail view and no inline
     * [Delete] chip in the list.
     */
    private static boolean isBuiltin(String name) {
        return "default".equals(name) || "none".equals(name) || "minimal".equals(name);
    }

    /** Open the detail overlay for the given preset. Particle states are loaded
     *  on demand when the overlay opens. */
    private void openDetail(String name) {
        selectedPresetDetail = name;
        renamingPreset = false;
        detailScroll = 0;
        // A null result is kept and shown as every particle off.
        detailStates = ElsaLinClient.getPresetManager().loadPreset(name);
        // The rebuild swaps the list-view name field for the Back, Rename, Apply and Delete row.
        rebuildWidgets();
    }

    private void closeDetail() {
        selectedPresetDetail = null;
        renamingPreset = false;
        detailStates = null;
        detailScroll = 0;
        rebuildWidgets();
    }

    private void startRename() {
        if (selectedPresetDetail == null || isBuiltin(selectedPresetDetail)) return;
        renamingPreset = true;
        rebuildWidgets();
    }

    private void cancelRename() {
        renamingPreset = false;
        rebuildWidgets();
    }

    /** Rename via the in-detail field: renames the stored preset, updates the
     *  in-memory presetNames entry, and updates every reference in config that
     *  pointed at the old name so the user doesn't end up with a dangling
     *  activePreset or server binding. */
    private void commitRename() {
        if (renameField == null || selectedPresetDetail == null) return;
        String newName = renameField.getValue().trim();
        // An empty, unchanged or built-in target name closes the input without renaming anything.
        if (newName.isEmpty() || newName.equals(selectedPresetDetail) || isBuiltin(newName)) {
            cancelRename();
            return;
        }
        if (presetNames.contains(newName)) {
            // Don't clobber an existing preset.
            cancelRename();
            return;
        }
        String oldName = selectedPresetDetail;
        // The stored preset is renamed first. If that fails, no reference changes and the rename
        // input just closes.
        boolean ok = ElsaLinClient.getPresetManager().renamePreset(oldName, newName);
        if (!ok) {
            cancelRename();
            return;
        }
        // In-memory list mirror.
        int idx = presetNames.indexOf(oldName);
        if (idx >= 0) presetNames.set(idx, newName);
        // Fix config references.
        ParticleConfig cfg = ElsaLinClient.getConfig();
        // The active and manual preset names are rewritten together with the bindings below, then
        // saved once.
        if (oldName.equals(cfg.getActivePreset())) cfg.setActivePreset(newName);
        if (oldName.equals(cfg.getManualPreset())) cfg.setManualPreset(newName);
        Map<String, String> sp = cfg.getServerPresets();
        // Calling setValue on entries during iteration is not a structural change, so every
        // binding that pointed at the old name can be rewritten inside this loop.
        for (Map.Entry<String, String> e : sp.entrySet()) {
            if (oldName.equals(e.getValue())) e.setValue(newName);
        }
        ElsaLinClient.saveConfig();

        selectedPresetDetail = newName;
        renamingPreset = false;
        rebuildWidgets();
    }

    private void applySelectedPresetFromDetail() {
        if (selectedPresetDetail == null) return;
        // Promote detail selection to the active preset via the dropdown index, then reuse
        // applyPreset(). Keep detail open so the user can keep browsing toggles.
        int idx = presetNames.indexOf(selectedPresetDetail);
        // Applies only while the name is still listed. The detail stays open and no rebuild
        // happens.
        if (idx >= 0) {
            currentPresetIndex = idx;
            applyPreset(selectedPresetDetail);
        }
    }

    private void deleteSelectedPresetFromDetail() {
        if (selectedPresetDetail == null || isBuiltin(selectedPresetDetail)) return;
        String name = selectedPresetDetail;
        // The list and overlay change only after the stored preset was deleted. A false result
        // leaves the detail open.
        if (ElsaLinClient.getPresetManager().deletePreset(name)) {
            int idx = presetNames.indexOf(name);
            if (idx >= 0) {
                presetNames.remove(idx);
                if (idx < currentPresetIndex) currentPresetIndex--;
                else if (currentPresetIndex >= presetNames.size()) currentPresetIndex = 0;
            }
            closeDetail();
        }
    }

    // ── Servers tab ───────────────────────────────────────────────────────

    private void initServersTab() {
        int colW = Math.min(520, this.width - PAD * 2);
        int colX = (this.width - colW) / 2;
        int top = HEADER_HEIGHT + 10;

        // Row: current-server info + "Bind current" button.
        serversStatusY = top;
        int curY = top + 12;

        String serverId = ModStatsClient.getCurrentServerIdentifier();
        String bindLabel = "Bind current → " + getPresetDisplayName(presetNames.get(currentPresetIndex));
        // Truncate the button label to its width so an unusually long preset
        // name can't render past the widget's right edge.
        bindLabel = truncateToWidth(bindLabel, colW - 20);
        bindCurrentButton = ThemedButton.create(Component.literal(bindLabel),
                btn -> bindCurrentServer(), colX, curY, colW, 20);
        // Binding is offered only for a remote server identifier: null, empty, "menu" and
        // "singleplayer" all leave the button inactive.
        bindCurrentButton.active = serverId != null && !serverId.isEmpty()
                && !"menu".equals(serverId) && !"singleplayer".equals(serverId);
        addRenderableWidget(bindCurrentButton);
        curY += 28;

        // Manual-entry row: server IP input + preset dropdown + Add button.
        serverIpInput = new EditBox(this.font, colX, curY, colW - 180, 18,
                Component.literal("server IP"));
        serverIpInput.setHint(Component.literal("server.example.com"));
        serverIpInput.setMaxLength(128);
        addRenderableWidget(serverIpInput);

        // The stored index outlives rebuilds and can exceed the list after a preset is removed. In
        // that case it falls back to 0.
        if (serversBindingPresetIndex >= presetNames.size()) serversBindingPresetIndex = 0;
        // Inline-dropdown preset picker. We only render the picker button here;
        // the dropdown overlay is drawn on top of the rest of the screen when
        // serversDropdownOpen is true.
        int dropBtnW = 120;
        int dropBtnX = colX + colW - dropBtnW - 56;
        serversDropdownX = dropBtnX;
        // The list opens 2 px below the 18 px picker button.
        serversDropdownY = curY + 20;  // Just below the button
        serversDropdownW = dropBtnW;
        serversPresetDropdownButton = ThemedButton.create(
                Component.literal("▼ " + getPresetDisplayName(presetNames.get(serversBindingPresetIndex))),
                btn -> serversDropdownOpen = !serversDropdownOpen,
                dropBtnX, curY, dropBtnW, 18);
        addRenderableWidget(serversPresetDropdownButton);

        addBindingButton = ThemedButton.create(Component.literal("Add"),
                btn -> addBindingFromForm(), colX + colW - 52, curY, 52, 18);
        addRenderableWidget(addBindingButton);
        curY += 28;

        // Binding list region; the bottom leaves room for the Done button.
        serversListTop = curY;
        int bottomY = this.height - PAD - 20;
        serversListBottom = bottomY - 28;

        addRenderableWidget(ThemedButton.create(Component.translatable("elsalin.button.done"),
                btn -> onClose(), colX, bottomY, colW, 20));
    }

    private void bindCurrentServer() {
        String id = ModStatsClient.getCurrentServerIdentifier();
        // The button's state was fixed when the tab was built, so the identifier is re-read and
        // re-checked at click time.
        if (id == null || id.isEmpty() || "menu".equals(id) || "singleplayer".equals(id)) return;
        // Bind against the preset currently selected in the dropdown.
        String preset = presetNames.get(currentPresetIndex);
        // put replaces any existing binding for this identifier. The preset comes from the
        // Main-tab dropdown index, not from the Servers-tab picker.
        ElsaLinClient.getConfig().getServerPresets().put(id, preset);
        ElsaLinClient.saveConfig();
    }

    private void addBindingFromForm() {
        if (serverIpInput == null) return;
        String ip = serverIpInput.getValue().trim();
        if (ip.isEmpty()) return;
        String preset = presetNames.get(serversBindingPresetIndex);
        // Keyed by the trimmed text as typed. An existing key is rebound to the picker's preset.
        ElsaLinClient.getConfig().getServerPresets().put(ip, preset);
        ElsaLinClient.saveConfig();
        serverIpInput.setValue("");
    }

    private void removeBinding(String ip) {
        ElsaLinClient.getConfig().getServerPresets().remove(ip);
        ElsaLinClient.saveConfig();
    }

    // ── Options tab ───────────────────────────────────────────────────────

    private void initOptionsTab() {
        int colW = Math.min(460, this.width - PAD * 2);
        int colX = (this.width - colW) / 2;
        int top = HEADER_HEIGHT + 20;
        int bottomY = this.height - PAD - 20;

        // Announcements toggle
        optAnnouncementsButton = ThemedButton.create(announcementsButtonLabel(),
                btn -> {
                    var cfg = ElsaLinClient.getConfig();
                    cfg.setAnnouncementsEnabled(!cfg.isAnnouncementsEnabled());
                    ElsaLinClient.saveConfig();
                    btn.setMessage(announcementsButtonLabel());
                }, colX, top, colW, 22);
        addRenderableWidget(optAnnouncementsButton);

        // Advanced mode toggle — gates the Presets and Servers tabs.
        addRenderableWidget(ThemedButton.create(advancedModeButtonLabel(), btn -> {
            var cfg = ElsaLinClient.getConfig();
            cfg.setAdvancedMode(!cfg.isAdvancedMode());
            ElsaLinClient.saveConfig();
            btn.setMessage(advancedModeButtonLabel());
            // Rebuild the whole screen so the tab bar reflects the new visible
            // set immediately.
            rebuildWidgets();
        }, colX, top + 30, colW, 22));

        // Developer-online popup toggle.
        addRenderableWidget(ThemedButton.create(devOnlineButtonLabel(), btn -> {
            var cfg = ElsaLinClient.getConfig();
            cfg.setDevOnlinePopupEnabled(!cfg.isDevOnlinePopupEnabled());
            ElsaLinClient.saveConfig();
            btn.setMessage(devOnlineButtonLabel());
        }, colX, top + 60, colW, 22));

        // Color theme dropdown — inline. The button label shows the current theme
        // name with a ▼ marker; clicking toggles the dropdown overlay below.
        themeDropdownX = colX;
        // The theme list opens 22 px below its button and covers the manual-fallback button at top
        // + 120. While it is open, mouseClicked intercepts clicks there.
        themeDropdownY = top + 90 + 22;
        themeDropdownW = colW;
        optColorThemeButton = ThemedButton.create(colorThemeButtonLabel(),
                btn -> themeDropdownOpen = !themeDropdownOpen,
                colX, top + 90, colW, 22);
        addRenderableWidget(optColorThemeButton);

        // Set manual fallback
        if (ElsaLinClient.getConfig().isAdvancedMode()) {
            addRenderableWidget(ThemedButton.create(
                    Component.literal("Set manual fallback → " + getPresetDisplayName(presetNames.get(currentPresetIndex))),
                    btn -> {
                        // Reads currentPresetIndex at click time. The label shows the preset as it
                        // was when the tab was built.
                        ElsaLinClient.getConfig().setManualPreset(presetNames.get(currentPresetIndex));
                        ElsaLinClient.saveConfig();
                    }, colX, top + 120, colW, 22));
        }

        addRenderableWidget(ThemedButton.create(Component.translatable("elsalin.button.done"),
                btn -> onClose(), colX, bottomY, colW, 20));
    }

    private Component announcementsButtonLabel() {
        boolean on = ElsaLinClient.getConfig().isAnnouncementsEnabled();
        String prefix = on ? "§a✔ ON" : "§c✖ OFF";
        return Component.literal("Announcements: " + prefix);
    }

    private Component advancedModeButtonLabel() {
        boolean on = ElsaLinClient.getConfig().isAdvancedMode();
        String prefix = on ? "§a✔ ON" : "§c✖ OFF";
        return Component.literal("Advanced Mode: " + prefix);
    }

    private Component devOnlineButtonLabel() {
        boolean on = ElsaLinClient.getConfig().isDevOnlinePopupEnabled();
        String prefix = on ? "§a✔ ON" : "§c✖ OFF";
        return Component.literal("Developer-online popup: " + prefix);
    }

    private Component colorThemeButtonLabel() {
        Theme theme = Theme.byId(ElsaLinClient.getConfig().getColorTheme());
        return Component.literal("Color theme: ▼ " + theme.label());
    }

    // ── Undo ──────────────────────────────────────────────────────────────

    public void pushUndoSnapshot() {
        ParticleConfig cfg = ElsaLinClient.getConfig();
        if (cfg == null) return;
        UNDO_STACK.push(new UndoSnapshot(cfg.snapshotStates(), cfg.getActivePreset()));
        while (UNDO_STACK.size() > MAX_UNDO) UNDO_STACK.pollLast();
        updateUndoButtonState();
    }

    private void performUndo() {
        if (UNDO_STACK.isEmpty()) return;
        UndoSnapshot snap = UNDO_STACK.pop();
        ParticleConfig cfg = ElsaLinClient.getConfig();
        cfg.restoreSnapshot(snap.states(), snap.activePreset());
        if (presetNames != null) {
            // The dropdown follows the restored preset only if that name is still listed;
            // otherwise the button keeps its current label.
            int idx = presetNames.indexOf(snap.activePreset());
            if (idx >= 0) {
                currentPresetIndex = idx;
                updateDropdownButtonText();
            }
        }
        if (particleList != null) particleList.refreshEntries();
        ElsaLinClient.saveConfig();
        updateUndoButtonState();
    }

    private void updateUndoButtonState() {
        if (this.undoButton != null) this.undoButton.active = !UNDO_STACK.isEmpty();
    }

    // ── Filter UI ────────────────────────────────────────────────────────

    private void setFilterMode(ParticleListWidget.FilterMode mode) {
        if (particleList == null) return;
        particleList.setFilterMode(mode);
        updateFilterButtonStates();
    }

    /** Disables the active filter button so the player can see at a glance which
     *  filter is currently in effect. */
    private void updateFilterButtonStates() {
        if (particleList == null || filterAllButton == null) return;
        ParticleListWidget.FilterMode mode = particleList.getFilterMode();
        filterAllButton.active = (mode != ParticleListWidget.FilterMode.ALL);
        filterEnabledButton.active = (mode != ParticleListWidget.FilterMode.ENABLED);
        filterDisabledButton.active = (mode != ParticleListWidget.FilterMode.DISABLED);
    }

    // ── Render ────────────────────────────────────────────────────────────

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        // The early return also skips super.extractRenderState, so no widget is drawn while
        // banned. mouseClicked swallows clicks in the same state; keyPressed has no such check, so
        // ESC still closes.
        if (ModStatsClient.isBanned()) {
            renderBannedScreen(context);
            return;
        }

        // Rainbow theme: phase the accent each frame so menu chrome cycles hues.
        // Done here (before backgrounds are drawn) so every ACCENT reference below
        // picks up this frame's hue. Borders/text colors stay fixed so the panels
        // remain readable.
        Theme activeTheme = Theme.byId(ElsaLinClient.getConfig().getColorTheme());
        // Only the three ACCENT fields are rewritten. A solid theme keeps the values init() set.
        if (activeTheme.isRainbow()) {
            ACCENT = Theme.rainbowAccent();
            ACCENT_DIM = Theme.rainbowAccentDim();
            ACCENT_SUBTLE = Theme.rainbowAccentSubtle();
        }

        // ── Global background ─────────────────────────────────────────────
        context.fill(0, 0, this.width, this.height, BG_DARK);
        context.fillGradient(0, 0, this.width, HEADER_HEIGHT, 0xF0080810, 0xF00A0A14);
        context.fill(0, HEADER_HEIGHT - 1, this.width, HEADER_HEIGHT, ACCENT_SUBTLE);

        // ── Tab bar ───────────────────────────────────────────────────────
        drawTabBar(context, mouseX, mouseY);

        // ── Header ────────────────────────────────────────────────────────
        context.centeredText(this.font, title, this.width / 2, 12, TEXT_BRIGHT);

        // Online counter in top-right
        int online = ModStatsClient.getOnlineCount();
        String label;
        int dotColor;
        // A negative count means no value yet; zero is shown as a real count.
        if (online < 0) {
            label = "§7… connecting";
            dotColor = 0xFF888888;
        } else {
            label = "§f" + online + " §8online";
            dotColor = 0xFF44DD66;
        }
        int textY = 12;
        int textWidth = this.font.width(label);
        int textXr = this.width - PAD - textWidth;
        int dotX = textXr - 8;
        int dotY = textY + 1;
        // The halo is a 6x6 square one pixel around the 4x4 dot. It keeps the dot's RGB with alpha
        // set to 0x40.
        context.fill(dotX - 1, dotY - 1, dotX + 5, dotY + 5, (dotColor & 0x00FFFFFF) | 0x40000000);
        context.fill(dotX, dotY, dotX + 4, dotY + 4, dotColor);
        context.text(this.font, Component.literal(label), textXr, textY, TEXT_BRIGHT);

        // ── Tab-specific layout ───────────────────────────────────────────
        switch (currentTab) {
            case MAIN -> renderMainTab(context, mouseX, mouseY, delta);
            case PRESETS -> renderPresetsTab(context, mouseX, mouseY);
            case SERVERS -> renderServersTab(context, mouseX, mouseY);
            case OPTIONS -> renderOptionsTab(context);
        }

        // ── Widgets ───────────────────────────────────────────────────────
        super.extractRenderState(context, mouseX, mouseY, delta);

        // Overlay layers must be drawn AFTER super.extractRenderState so they sit on
        // top of the list/buttons beneath them.
        if (currentTab == Tab.MAIN && dropdownOpen) {
            renderPresetDropdown(context, mouseX, mouseY);
        }
        if (currentTab == Tab.SERVERS && serversDropdownOpen) {
            renderServersPresetDropdown(context, mouseX, mouseY);
        }
        if (currentTab == Tab.OPTIONS && themeDropdownOpen) {
            renderThemeDropdown(context, mouseX, mouseY);
        }
    }

    private void drawTabBar(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        for (Tab t : visibleTabs()) {
            int i = t.ordinal();
            int x = tabX[i];
            int w = tabW[i];
            int y = tabY;
            int h = TAB_HEIGHT;
            boolean active = t == currentTab;
            boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;

            int bg = active ? 0xFF1E1630 : (hovered ? 0xFF15151E : 0xFF0B0B12);
            int border = active ? ACCENT : 0xFF25252F;
            context.fill(x, y, x + w, y + h, bg);
            context.outline(x, y, w, h, border);
            if (active) {
                // Underline pulls the active tab down to "touch" the content area.
                context.fill(x, y + h - 2, x + w, y + h, ACCENT);
            }
            int textColor = active ? 0xFFFFFFFF : (hovered ? 0xFFCCCCDD : 0xFF888899);
            context.centeredText(this.font, Component.literal(t.label),
                    x + w / 2, y + (h - 8) / 2, textColor);
        }
    }

    // ── Main tab render ───────────────────────────────────────────────────

    private void renderMainTab(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        // List panel background
        context.fill(listAreaLeft, HEADER_HEIGHT + 2, listAreaRight, this.height - PAD, BG_PANEL);
        context.outline(listAreaLeft, HEADER_HEIGHT + 2,
                listAreaRight - listAreaLeft, this.height - PAD - (HEADER_HEIGHT + 2), BORDER);
        context.fill(listAreaLeft, HEADER_HEIGHT + 2, listAreaRight, HEADER_HEIGHT + 3, ACCENT_SUBTLE);

        // Sidebar background
        context.fill(sidebarX, HEADER_HEIGHT + 2, this.width - PAD, this.height - PAD, BG_PANEL);
        context.outline(sidebarX, HEADER_HEIGHT + 2,
                this.width - PAD - sidebarX, this.height - PAD - (HEADER_HEIGHT + 2), BORDER);
        context.fill(sidebarX, HEADER_HEIGHT + 2, this.width - PAD, HEADER_HEIGHT + 3, ACCENT_SUBTLE);

        // Preview frame
        int pLeft = sidebarX + PAD;
        int pRight = this.width - PAD - PAD;
        context.fill(pLeft, previewTop, pRight, previewBottom, 0xE0080810);
        context.outline(pLeft, previewTop, pRight - pLeft, previewBottom - previewTop, BORDER_LIGHT);
        context.fill(pLeft, previewTop, pLeft + 10, previewTop + 1, ACCENT_DIM);
        context.fill(pLeft, previewTop, pLeft + 1, previewTop + 10, ACCENT_DIM);
        context.fill(pRight - 10, previewTop, pRight, previewTop + 1, ACCENT_DIM);
        context.fill(pRight - 1, previewTop, pRight, previewTop + 10, ACCENT_DIM);
        context.centeredText(this.font, Component.literal("§8PREVIEW"),
                (pLeft + pRight) / 2, previewTop - 10, TEXT_DIM);

        int previewCenterX = (pLeft + pRight) / 2;

        // Scissor the particle render so sprites can't bleed outside the panel
        // bounds when they float or spread.
        context.enableScissor(pLeft + 1, previewTop + 1, pRight - 1, previewBottom - 1);

        if (previewParticleId != null) {
            int previewCenterY = (previewTop + previewBottom) / 2;
            previewRenderer.render(context, previewParticleId, previewCenterX, previewCenterY, delta);
        } else {
            int centerY = (previewTop + previewBottom) / 2;
            context.centeredText(this.font, Component.literal("Click 'Preview'"),
                    previewCenterX, centerY - 5, 0xFF333344);
            context.centeredText(this.font, Component.literal("on a particle"),
                    previewCenterX, centerY + 8, 0xFF333344);
        }

        context.disableScissor();

        if (previewParticleId != null) {
            String displayName = getParticleDisplayName(previewParticleId);
            context.centeredText(this.font, Component.literal(displayName),
                    previewCenterX, previewBottom + 3, ACCENT);
        }
    }

    /**
     * Presets tab: the preset list, which shrinks to the left half while the
     * detail panel for the selected preset slides in on the right.
     */
    private void renderPresetsTab(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        int top = HEADER_HEIGHT + 10;

        int colW = Math.min(720, this.width - PAD * 2);
        int colX = (this.width - colW) / 2;

        // Smoothly advance detailAnim toward the target (1 = open, 0 = closed).
        // We run the animation off wall-clock deltas so it's framerate-independent.
        float target = (selectedPresetDetail != null) ? 1f : 0f;
        long nowNs = System.nanoTime();
        // A zero timestamp marks the first frame. That frame only records the time, so the slide
        // does not advance on the first frame.
        if (detailAnimLastNs != 0) {
            // detailAnimLastNs only advances while this tab renders, so coming back from another
            // tab yields a large gap. The 0.1 s clamp limits that frame to a 0.6 step instead of
            // snapping open.
            double dtSec = (nowNs - detailAnimLastNs) / 1e9;
            if (dtSec < 0) dtSec = 0;
            if (dtSec > 0.1) dtSec = 0.1; // clamp: ignore giant frame gaps
            float step = (float) (dtSec * 6.0); // ~167ms full transition
            if (detailAnim < target) detailAnim = Math.min(target, detailAnim + step);
            else if (detailAnim > target) detailAnim = Math.max(target, detailAnim - step);
        }
        detailAnimLastNs = nowNs;
        // Ease-out cubic so the start feels responsive and the end settles smoothly.
        float t = easeOutCubic(detailAnim);

        int gap = PAD;
        int fullListW = colW;
        int halfListW = (colW - gap) / 2;
        // List shrinks from full width to half width as detailAnim 0→1; detail panel
        // takes the freed-up right column. The same geometry is recomputed for
        // hit-testing and scrolling so they stay consistent mid-animation.
        int listW = (int) (fullListW - (fullListW - halfListW) * t);
        int listX = colX;
        int detailX = colX + listW + gap;
        int detailW = (colX + colW) - detailX;

        // Sub-header
        context.centeredText(this.font,
                Component.literal("§8Manage presets · click a row to preview"),
                listX + listW / 2, top + 24, TEXT_DIM);

        int listTopY = top + 40;
        int listBottomY = this.height - PAD - 28;

        context.fill(listX, listTopY, listX + listW, listBottomY, BG_PANEL);
        context.outline(listX, listTopY, listW, listBottomY - listTopY, BORDER);

        int rowH = 22;
        int rowY = listTopY + 4;
        // Rows that would pass listBottomY are not drawn, and this list has no scroll offset.
        for (int i = 0; i < presetNames.size() && rowY + rowH <= listBottomY; i++) {
            String name = presetNames.get(i);
            // "Active" is the dropdown index and "selected" is the preset in the detail panel. A
            // row that is both uses the selected style.
            boolean active = (i == currentPresetIndex);
            boolean selected = name.equals(selectedPresetDetail);
            boolean hovered = mouseX >= listX + 4 && mouseX < listX + listW - 4
                    && mouseY >= rowY && mouseY < rowY + rowH;

            if (selected) {
                context.fill(listX + 4, rowY, listX + listW - 4, rowY + rowH, 0xFF2A1E46);
                context.fill(listX + 4, rowY, listX + 6, rowY + rowH, ACCENT);
            } else if (active) {
                context.fill(listX + 4, rowY, listX + listW - 4, rowY + rowH, 0xFF1E1630);
                context.fill(listX + 4, rowY, listX + 6, rowY + rowH, ACCENT_DIM);
            } else if (hovered) {
                context.fill(listX + 4, rowY, listX + listW - 4, rowY + rowH, 0xFF15151E);
            }

            // Long preset names are truncated with "…" so the right-side
            // ACTIVE/Delete badges always keep their column. The text budget
            // accounts for which badges are present on this row.
            boolean builtin = isBuiltin(name);
            final int rightEdge = listX + listW - 12;
            int rightReserved = 0;
            String activeBadge = active ? "§a✔ ACTIVE" : null;
            // Each badge reserves its width plus spacing: 10 px for ACTIVE and 6 px for the chip.
            // The name stops 4 px before them and never gets less than 20 px.
            if (activeBadge != null) rightReserved += this.font.width(activeBadge) + 10;
            String del = !builtin ? "§c[Delete]" : null;
            int delW = (del != null) ? this.font.width(del) : 0;
            if (del != null) rightReserved += delW + 6;
            final int textX = listX + 12;
            int maxTextW = rightEdge - rightReserved - textX - 4;
            if (maxTextW < 20) maxTextW = 20;
            String label = getPresetDisplayName(name) + (builtin ? " §8[built-in]" : "");
            label = truncateToWidth(label, maxTextW);
            context.text(this.font, Component.literal("§f" + label), textX,
                    rowY + (rowH - 8) / 2, TEXT_BRIGHT);

            int rx = rightEdge;
            // Placed right to left from rightEdge: [Delete] first, then an 8 px gap, then ACTIVE.
            if (del != null) { rx -= delW; context.text(this.font, Component.literal(del), rx, rowY + (rowH - 8) / 2, 0xFFFF5566); rx -= 8; }
            if (activeBadge != null) { rx -= this.font.width(activeBadge); context.text(this.font, Component.literal(activeBadge), rx, rowY + (rowH - 8) / 2, 0xFF88FFAA); }

            rowY += rowH + 2;
        }

        // ── Preview panel (right side, animates in/out) ──────────────────────
        // Drawn last so the panel sits above any list rows it might briefly
        // overlap during the slide transition.
        if (detailAnim > 0.001f) {
            renderPresetDetail(context, detailX, listTopY, detailW, listBottomY - listTopY,
                    t, mouseX, mouseY);
        }
    }

    /** Preview panel for the currently selected preset. Slides in from the right
     *  with an alpha fade. Includes a scrollable, read-only list of particle entries
     *  showing on/off state; mouse wheel pans it via mouseScrolled. */
    private void renderPresetDetail(GuiGraphicsExtractor context, int x, int y, int w, int h,
                                    float progress, int mouseX, int mouseY) {
        // Offset and fade the panel based on animation progress so it appears to
        // slide in from the right + fade in simultaneously.
        int xo = x + (int) ((1f - progress) * 16);
        // Panel alpha scales with progress; 0.5 gives 127 (0x7F) in the top byte, and the mask
        // keeps the value inside that byte. Only the background, border and accent line fade; the
        // text below uses fixed colors.
        int alphaMul = ((int) (progress * 255)) & 0xFF;
        int bg = (alphaMul << 24) | 0x141418;
        int border = (alphaMul << 24) | 0x252530;
        context.fill(xo, y, xo + w, y + h, bg);
        context.outline(xo, y, w, h, border);
        // Top accent line
        context.fill(xo, y, xo + w, y + 2, (alphaMul << 24) | (ACCENT & 0xFFFFFF));

        // When the detail was just closed, only the empty frame is drawn while it fades out during
        // the closing slide.
        if (selectedPresetDetail == null) return;
        String name = selectedPresetDetail;

        // Header: preset name + on/off counts.
        String title = "§f" + getPresetDisplayName(name);
        context.text(this.font, Component.literal(title), xo + 10, y + 8, 0xFFFFFFFF);

        // Compute counts from the detail snapshot so the stats always mirror the
        // loaded file, not the current live config.
        int onCount = 0, offCount = 0;
        int totalParticles = allParticleIds.size();
        // A null snapshot is counted as all off. applyPreset turns a null load into disableAll, so
        // the counts match what applying this preset would do.
        if (detailStates == null) {
            // No stored states: everything is counted as off.
            offCount = totalParticles;
        } else {
            for (String pid : allParticleIds) {
                Boolean v = detailStates.get(pid);
                if (v == null) onCount++; // missing key defaults to enabled
                else if (v) onCount++;
                else offCount++;
            }
        }
        String stats = "§a" + onCount + " on  §8/  §c" + offCount + " off";
        context.text(this.font, Component.literal(stats), xo + 10, y + 22, 0xFFCCCCDD);

        // Particle rows (scrollable). detailScroll is in pixel units.
        int listTop = y + 40;
        int listBottom = y + h - 10;
        context.fill(xo + 6, listTop, xo + w - 6, listBottom, 0xFF0E0E16);
        context.outline(xo + 6, listTop, w - 12, listBottom - listTop, 0xFF25252F);

        context.enableScissor(xo + 7, listTop + 1, xo + w - 7, listBottom - 1);
        int rowH = 14;
        int visibleRowY = listTop + 4 - detailScroll;
        for (String pid : allParticleIds) {
            // Rows wholly above the viewport only advance the cursor, and the first row below
            // listBottom ends the loop. Partly visible rows are drawn and clipped by the scissor.
            if (visibleRowY + rowH < listTop) { visibleRowY += rowH; continue; }
            if (visibleRowY > listBottom) break;
            boolean on;
            if (detailStates == null) {
                on = false;
            } else {
                // Same default as the counts above: a particle missing from the snapshot is shown
                // as on.
                on = detailStates.getOrDefault(pid, true);
            }
            // Bullet.
            int indicator = on ? 0xFF44DD66 : 0xFFDD4455;
            context.fill(xo + 10, visibleRowY + 3, xo + 14, visibleRowY + 11, indicator);
            // Label.
            String display = getParticleDisplayName(pid);
            // The label budget is w - 34 px, from xo + 20 to 14 px short of the panel's right
            // edge.
            int maxW = (xo + w - 14) - (xo + 20);
            display = truncateToWidth(display, maxW);
            int textColor = on ? TEXT_BRIGHT : 0xFF666677;
            context.text(this.font, Component.literal(display), xo + 20, visibleRowY + 3, textColor);
            visibleRowY += rowH;
        }
        context.disableScissor();

    }

    /**
     * Truncates {@code text} so its rendered width fits in {@code maxWidth}, adding
     * a trailing "…" when a cut occurred. Measures character by character.
     */
    private String truncateToWidth(String text, int maxWidth) {
        if (text == null) return "";
        if (this.font.width(text) <= maxWidth) return text;
        String ell = "…";
        int ellW = this.font.width(ell);
        // When even the ellipsis does not fit, the result is empty.
        if (ellW > maxWidth) return "";
        StringBuilder sb = new StringBuilder();
        int curW = 0;
        for (int i = 0; i < text.length(); i++) {
            String ch = text.substring(i, i + 1);
            int cw = this.font.width(ch);
            // Each char is measured alone, with the ellipsis width reserved at every step, so the
            // summed width of the kept prefix plus "…" stays within maxWidth.
            if (curW + cw + ellW > maxWidth) break;
            sb.append(ch);
            curW += cw;
        }
        sb.append(ell);
        return sb.toString();
    }

    /** Cubic ease-out: fast attack → gentle settle. */
    private static float easeOutCubic(float x) {
        float inv = 1f - x;
        // For x = 0.5 this gives 1 - 0.5³ = 0.875. It maps 0 to 0 and 1 to 1, so the open and
        // closed end points of detailAnim are kept exactly.
        return 1f - inv * inv * inv;
    }

    // ── Servers tab render ────────────────────────────────────────────────

    private void renderServersTab(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        int colW = Math.min(520, this.width - PAD * 2);
        int colX = (this.width - colW) / 2;

        // Current-server line
        String serverId = ModStatsClient.getCurrentServerIdentifier();
        String statusLine;
        // Both null and "menu" read as not connected. Any other identifier except "singleplayer"
        // is shown as a server.
        if (serverId == null || "menu".equals(serverId)) {
            statusLine = "§8Not connected to a server";
        } else if ("singleplayer".equals(serverId)) {
            statusLine = "§8Currently in singleplayer";
        } else {
            statusLine = "§8Current server: §f" + serverId;
            if (ServerPresetBinder.isOverriding()) {
                statusLine += "  §a(binding active)";
            }
        }
        statusLine = truncateToWidth(statusLine, colW);
        context.text(this.font, Component.literal(statusLine), colX, serversStatusY, TEXT_DIM);

        // List panel; a centered hint is shown when there are no bindings.
        context.fill(colX, serversListTop, colX + colW, serversListBottom, BG_PANEL);
        context.outline(colX, serversListTop, colW, serversListBottom - serversListTop, BORDER);

        Map<String, String> bindings = ElsaLinClient.getConfig().getServerPresets();
        if (bindings.isEmpty()) {
            context.centeredText(this.font, Component.literal("§8No server bindings yet"),
                    colX + colW / 2, serversListTop + (serversListBottom - serversListTop) / 2 - 4, TEXT_DIM);
            return;
        }

        int rowY = serversListTop + 4 - serversScrollOffset;
        // The row height is fixed here on each render. handleServersTabClick walks rows with the
        // same serversRowHeight + 2 stride, so the two loops must stay in step; until the first
        // render the field still holds its initial 24.
        serversRowHeight = 22;
        context.enableScissor(colX + 1, serversListTop + 1, colX + colW - 1, serversListBottom - 1);
        // Iterates a copy of the entries, so the binding map can change without disturbing the
        // loop.
        for (Map.Entry<String, String> e : new ArrayList<>(bindings.entrySet())) {
            // Off-screen rows still advance rowY, so later rows keep their positions.
            if (rowY + serversRowHeight < serversListTop || rowY > serversListBottom) {
                rowY += serversRowHeight + 2;
                continue;
            }
            // Row background
            boolean hovered = mouseX >= colX + 4 && mouseX < colX + colW - 4
                    && mouseY >= rowY && mouseY < rowY + serversRowHeight;
            if (hovered) context.fill(colX + 4, rowY, colX + colW - 4, rowY + serversRowHeight, 0xFF15151E);

            // Server label + preset label + remove button
            String ip = e.getKey();
            String preset = e.getValue();

            String del = "§c[Remove]";
            int dw = this.font.width(del);
            String arrow = "§8→ §b" + getPresetDisplayName(preset);
            int aw = this.font.width(arrow);

            // Clamp the IP label so a very long hostname doesn't overlap the
            // "→ preset" + "[Remove]" columns.
            int ipMaxW = colW - 12 - 12 - (aw + 12) - (dw + 12);
            if (ipMaxW < 40) ipMaxW = 40;
            String ipDisplay = truncateToWidth("§f" + ip, ipMaxW);

            context.text(this.font, Component.literal(ipDisplay),
                    colX + 12, rowY + (serversRowHeight - 8) / 2, TEXT_BRIGHT);
            context.text(this.font, Component.literal(arrow),
                    colX + colW - aw - dw - 20, rowY + (serversRowHeight - 8) / 2, TEXT_BRIGHT);
            context.text(this.font, Component.literal(del),
                    colX + colW - dw - 12, rowY + (serversRowHeight - 8) / 2, 0xFFFF5566);

            rowY += serversRowHeight + 2;
        }
        context.disableScissor();
    }

    // ── Options tab render ────────────────────────────────────────────────

    private void renderOptionsTab(GuiGraphicsExtractor context) {
        // Mostly just a header line + widget column; widgets render via super.
        int colW = Math.min(460, this.width - PAD * 2);
        int colX = (this.width - colW) / 2;
        int top = HEADER_HEIGHT + 10;
        context.centeredText(this.font, Component.literal("§8Mod options"),
                this.width / 2, top, TEXT_DIM);

        // Footer note; the manual-fallback details only appear in advanced mode.
        int footerY = this.height - PAD - 48;
        if (ElsaLinClient.getConfig().isAdvancedMode()) {
            context.text(this.font,
                    Component.literal("§8Manual fallback preset: §f" +
                            getPresetDisplayName(ElsaLinClient.getConfig().getManualPreset())),
                    colX, footerY, TEXT_DIM);
            context.text(this.font,
                    Component.literal("§8Applied automatically when you disconnect from a bound server."),
                    colX, footerY + 10, TEXT_DIM);
        } else {
            context.text(this.font,
                    Component.literal("§8Advanced Mode unlocks per-server presets and custom preset editing."),
                    colX, footerY, TEXT_DIM);
        }
    }

    /**
     * Renders the preset dropdown as an overlay anchored below the main preset button.
     * Dark semi-transparent background pulls it forward visually; selected row is tinted.
     */
    private void renderPresetDropdown(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        int itemH = 18;
        // 18 px per preset plus a 1 px border on each side, with items starting at dy + 1 as
        // mouseClicked expects. Four presets give 74 px.
        int totalH = presetNames.size() * itemH + 2;
        int dy = dropdownY;

        // Drop shadow ring.
        context.fill(dropdownX + 2, dy + 2, dropdownX + dropdownW + 2, dy + totalH + 2, 0x80000000);
        context.fill(dropdownX, dy, dropdownX + dropdownW, dy + totalH, 0xF00E0E18);
        context.outline(dropdownX, dy, dropdownW, totalH, BORDER_LIGHT);

        for (int i = 0; i < presetNames.size(); i++) {
            int itemY = dy + 1 + i * itemH;
            boolean hovered = mouseX >= dropdownX && mouseX < dropdownX + dropdownW
                    && mouseY >= itemY && mouseY < itemY + itemH;
            boolean selected = (i == currentPresetIndex);
            if (hovered) {
                context.fill(dropdownX + 1, itemY, dropdownX + dropdownW - 1, itemY + itemH, 0xFF1E1E30);
            } else if (selected) {
                context.fill(dropdownX + 1, itemY, dropdownX + dropdownW - 1, itemY + itemH, 0xFF161622);
            }
            if (selected) {
                context.fill(dropdownX + 1, itemY + 2, dropdownX + 3, itemY + itemH - 2, ACCENT);
            }
            String displayName = getPresetDisplayName(presetNames.get(i));
            int textColor = selected ? ACCENT : (hovered ? TEXT_BRIGHT : 0xFF888899);
            context.text(this.font, Component.literal(displayName),
                    dropdownX + 8, itemY + (itemH - 8) / 2, textColor);
        }
    }

    /** Dropdown overlay for the Servers-tab preset picker. */
    private void renderServersPresetDropdown(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        int itemH = 18;
        int totalH = presetNames.size() * itemH + 2;
        int dx = serversDropdownX, dy = serversDropdownY, dw = serversDropdownW;
        context.fill(dx + 2, dy + 2, dx + dw + 2, dy + totalH + 2, 0x80000000);
        context.fill(dx, dy, dx + dw, dy + totalH, 0xF00E0E18);
        context.outline(dx, dy, dw, totalH, BORDER_LIGHT);

        for (int i = 0; i < presetNames.size(); i++) {
            int itemY = dy + 1 + i * itemH;
            boolean hovered = mouseX >= dx && mouseX < dx + dw
                    && mouseY >= itemY && mouseY < itemY + itemH;
            boolean selected = (i == serversBindingPresetIndex);
            if (hovered) {
                context.fill(dx + 1, itemY, dx + dw - 1, itemY + itemH, 0xFF1E1E30);
            } else if (selected) {
                context.fill(dx + 1, itemY, dx + dw - 1, itemY + itemH, 0xFF161622);
            }
            if (selected) {
                context.fill(dx + 1, itemY + 2, dx + 3, itemY + itemH - 2, ACCENT);
            }
            String displayName = getPresetDisplayName(presetNames.get(i));
            int textColor = selected ? ACCENT : (hovered ? TEXT_BRIGHT : 0xFF888899);
            context.text(this.font, Component.literal(displayName),
                    dx + 8, itemY + (itemH - 8) / 2, textColor);
        }
    }

    /** Dropdown overlay for the Options-tab color-theme picker. Mirrors the preset
     *  dropdown style but reserves a square swatch on the left of each row so the
     *  user can preview what each theme will look like before applying. */
    private void renderThemeDropdown(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        int itemH = 18;
        int n = Theme.THEMES.size();
        int totalH = n * itemH + 2;
        int dx = themeDropdownX, dy = themeDropdownY, dw = themeDropdownW;
        context.fill(dx + 2, dy + 2, dx + dw + 2, dy + totalH + 2, 0x80000000);
        context.fill(dx, dy, dx + dw, dy + totalH, 0xF00E0E18);
        context.outline(dx, dy, dw, totalH, BORDER_LIGHT);

        String currentId = ElsaLinClient.getConfig().getColorTheme();
        for (int i = 0; i < n; i++) {
            Theme t = Theme.THEMES.get(i);
            int itemY = dy + 1 + i * itemH;
            boolean hovered = mouseX >= dx && mouseX < dx + dw
                    && mouseY >= itemY && mouseY < itemY + itemH;
            // The stored theme id is matched ignoring case.
            boolean selected = t.id().equalsIgnoreCase(currentId);
            if (hovered) {
                context.fill(dx + 1, itemY, dx + dw - 1, itemY + itemH, 0xFF1E1E30);
            } else if (selected) {
                context.fill(dx + 1, itemY, dx + dw - 1, itemY + itemH, 0xFF161622);
            }
            // Color swatch on the left edge. Rainbow shows a 10-pixel cycling band;
            // solid themes show the accent color directly.
            int swatchX = dx + 6;
            int swatchY = itemY + 3;
            int swatchW = 10;
            int swatchH = itemH - 6;
            if (t.isRainbow()) {
                float phase = Theme.rainbowPhase();
                for (int px = 0; px < swatchW; px++) {
                    // Column px adds px / 10 to the phase, so column 5 uses phase + 0.5.
                    int col = Theme.hsvColor(phase + (float) px / swatchW, 0.85f, 1f);
                    context.fill(swatchX + px, swatchY, swatchX + px + 1, swatchY + swatchH, col);
                }
            } else {
                context.fill(swatchX, swatchY, swatchX + swatchW, swatchY + swatchH, t.accent());
            }
            // Thin border around the swatch so it pops against any list color.
            context.outline(swatchX, swatchY, swatchW, swatchH, 0xFF000000);

            String displayName = t.label();
            // The rainbow label follows the live accent, so it cycles with the swatch.
            int labelAccent = t.isRainbow() ? Theme.rainbowAccent() : t.accent();
            int textColor = selected ? labelAccent : (hovered ? TEXT_BRIGHT : 0xFF888899);
            context.text(this.font, Component.literal(displayName),
                    swatchX + swatchW + 6, itemY + (itemH - 8) / 2, textColor);
        }
    }

    // ── Input / close ─────────────────────────────────────────────────────

    @Override
    public void onClose() {
        // The config is saved on every close, on top of the saves after each change.
        ElsaLinClient.saveConfig();
        // With the no-argument constructor parentScreen is null, and setScreen(null) closes the
        // GUI back to the game.
        this.minecraft.setScreen(parentScreen);
    }

    // ── Banned overlay ────────────────────────────────────────────────────

    /**
     * Replaces the entire UI with a centered ban card while the local user is
     * flagged as banned. Clicks are swallowed in this mode, so the user can only
     * ESC out.
     */
    private void renderBannedScreen(GuiGraphicsExtractor context) {
        // Full-screen dark red overlay.
        context.fill(0, 0, this.width, this.height, 0xFF0A0508);
        context.fillGradient(0, 0, this.width, this.height, 0x40400000, 0x20000000);

        String type = ModStatsClient.getBanType();
        String reason = ModStatsClient.getBanReason();
        boolean ipBan = "ip".equalsIgnoreCase(type);

        // A type of "ip" in any case selects the IP-ban wording. Any other value, including null,
        // uses the generic wording.
        String headline = ipBan
                ? "§cYou have been IP banned from this mod"
                : "§cYou have been banned from this mod";
        String sub = ipBan
                ? "§7Your IP address has been blocked from connecting."
                : "§7This mod client has been blocked from connecting.";

        int cx = this.width / 2;
        int cy = this.height / 2;

        int cardW = Math.min(420, this.width - 40);
        int cardH = 180;
        int cardX = cx - cardW / 2;
        int cardY = cy - cardH / 2;

        context.fill(cardX, cardY, cardX + cardW, cardY + cardH, 0xF0140A0E);
        context.outline(cardX, cardY, cardW, cardH, 0xFF7A1F26);
        context.fill(cardX, cardY, cardX + cardW, cardY + 2, 0xFFC03A45);

        int textY = cardY + 28;
        context.centeredText(this.font, Component.literal(headline), cx, textY, 0xFFFF6B72);
        context.centeredText(this.font, Component.literal(sub), cx, textY + 14, 0xFFB8B8C0);

        if (reason != null && !reason.isEmpty()) {
            int reasonY = textY + 36;
            context.centeredText(this.font, Component.literal("§8Reason:"), cx, reasonY, 0xFF8888AA);
            String[] lines = wrapText(reason, 46);
            int lineY = reasonY + 12;
            // At most three wrapped lines of about 46 characters are drawn; the rest is not shown.
            for (int i = 0; i < Math.min(lines.length, 3); i++) {
                context.centeredText(this.font, Component.literal("§f" + lines[i]), cx, lineY + i * 11, 0xFFEEEEEE);
            }
        }

        String footer = "§8Particle filtering is disabled while banned. Press ESC to close.";
        context.centeredText(this.font, Component.literal(footer), cx, cardY + cardH - 16, 0xFF888888);

        // Re-check hint in the top-right corner.
        String status = "§7re-checking every 5s…";
        int sw = this.font.width(status);
        // Drawn at y = 32 - 20 = 12, the same line as the header text, right-aligned to PAD.
        context.text(this.font, Component.literal(status), this.width - PAD - sw, HEADER_HEIGHT - 20, 0xFF888888);
    }

    /** Simple whitespace-wrap of a reason string so long ban-reasons don't run off-card. */
    private String[] wrapText(String text, int maxChars) {
        if (text == null) return new String[0];
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (String word : text.split("\\s+")) {
            // A word longer than maxChars stays whole on its own line. Empty input yields no
            // lines, so nothing is drawn under the Reason label.
            if (cur.length() == 0) {
                cur.append(word);
            } else if (cur.length() + 1 + word.length() > maxChars) {
                out.add(cur.toString());
                cur.setLength(0);
                cur.append(word);
            } else {
                cur.append(' ').append(word);
            }
        }
        if (cur.length() > 0) out.add(cur.toString());
        return out.toArray(new String[0]);
    }

    @Override
    public boolean keyPressed(KeyEvent keyEvent) {
        // Route keys to edit fields before the Screen-level handler so typing isn't
        // swallowed as hotkeys. Detail-overlay's rename field gets priority since
        // it's the topmost input.
        if (this.renameField != null && this.renameField.isFocused()) {
            // The focused field's result is returned as-is. super.keyPressed is not consulted
            // while any of these fields has focus.
            return this.renameField.keyPressed(keyEvent);
        }
        if (this.presetNameField != null && this.presetNameField.isFocused()) {
            return this.presetNameField.keyPressed(keyEvent);
        }
        if (this.serverIpInput != null && this.serverIpInput.isFocused()) {
            return this.serverIpInput.keyPressed(keyEvent);
        }
        if (this.searchField != null && this.searchField.isFocused()) {
            return this.searchField.keyPressed(keyEvent);
        }
        return super.keyPressed(keyEvent);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Presets-tab detail overlay uses its own scroll offset, not the MC default.
        if (currentTab == Tab.PRESETS && selectedPresetDetail != null) {
            // Compute the detail panel's rectangle from the same geometry used in
            // renderPresetsTab so we scroll the panel only when the cursor is over
            // it (otherwise normal pass-through).
            int colW = Math.min(720, this.width - PAD * 2);
            int colX = (this.width - colW) / 2;
            int gap = PAD;
            int halfListW = (colW - gap) / 2;
            float t = easeOutCubic(detailAnim);
            int fullListW = colW;
            int listW = (int) (fullListW - (fullListW - halfListW) * t);
            int detailX = colX + listW + gap;
            int detailW = (colX + colW) - detailX;
            int top = HEADER_HEIGHT + 10;
            int listTopY = top + 40;
            int listBottomY = this.height - PAD - 28;
            if (mouseX >= detailX && mouseX < detailX + detailW
                    && mouseY >= listTopY && mouseY < listBottomY) {
                // One wheel notch moves 14 px, exactly one detail row. A positive verticalAmount
                // moves the list toward its top.
                detailScroll -= (int) (verticalAmount * 14);
                int rowH = 14;
                int contentH = allParticleIds.size() * rowH;
                int viewH = listBottomY - listTopY - 50; // header padding
                // With 100 particles contentH is 1400; a 300 px panel gives viewH 250 and
                // maxScroll 1150. When the content fits, maxScroll is 0 and the offset stays
                // pinned at the top.
                int maxScroll = Math.max(0, contentH - viewH);
                if (detailScroll < 0) detailScroll = 0;
                if (detailScroll > maxScroll) detailScroll = maxScroll;
                return true;
            }
        }
        // The Servers list moves one row per wheel notch, from its top to its last row.
        if (currentTab == Tab.SERVERS && mouseY >= serversListTop && mouseY < serversListBottom) {
            int contentH = ElsaLinClient.getConfig().getServerPresets().size() * (serversRowHeight + 2) + 4;
            int offset = serversScrollOffset - (int) (verticalAmount * (serversRowHeight + 2));
            serversScrollOffset = Math.max(0, Math.min(offset, contentH - (serversListBottom - serversListTop)));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean focused) {
        // Consume every click while banned so no action is reachable.
        if (ModStatsClient.isBanned()) return true;

        double mx = event.x(), my = event.y();

        // Tab bar clicks
        for (Tab t : visibleTabs()) {
            int i = t.ordinal();
            if (mx >= tabX[i] && mx < tabX[i] + tabW[i]
                    && my >= tabY && my < tabY + TAB_HEIGHT) {
                switchTab(t);
                return true;
            }
        }

        // Preset dropdown intercept (lives on top of the particle list area)
        if (currentTab == Tab.MAIN && dropdownOpen) {
            int itemH = 18;
            int itemStart = dropdownY + 1;
            if (mx >= dropdownX && mx < dropdownX + dropdownW
                    && my >= itemStart && my < itemStart + presetNames.size() * itemH) {
                // Row index comes from the cursor offset. A click 37 px below itemStart gives 37 /
                // 18 = 2, the third preset. The bounds test above already limits my to the item
                // band, so the range check only guards the rounding at the edges.
                int clickedIndex = (int) ((my - itemStart) / itemH);
                if (clickedIndex >= 0 && clickedIndex < presetNames.size()) {
                    currentPresetIndex = clickedIndex;
                    applyPreset(presetNames.get(clickedIndex));
                    updateDropdownButtonText();
                }
            }
            // Any click while this dropdown is open is consumed and closes it. That includes a
            // click on the dropdown button itself, so the button's own toggle never runs while the
            // list is open.
            dropdownOpen = false;
            return true;
        }

        // Servers-tab "Add binding" preset dropdown — modal as well.
        if (currentTab == Tab.SERVERS && serversDropdownOpen) {
            int itemH = 18;
            int itemStart = serversDropdownY + 1;
            if (mx >= serversDropdownX && mx < serversDropdownX + serversDropdownW
                    && my >= itemStart && my < itemStart + presetNames.size() * itemH) {
                int clickedIndex = (int) ((my - itemStart) / itemH);
                if (clickedIndex >= 0 && clickedIndex < presetNames.size()) {
                    serversBindingPresetIndex = clickedIndex;
                    if (serversPresetDropdownButton != null) {
                        serversPresetDropdownButton.setMessage(Component.literal("▼ "
                                + getPresetDisplayName(presetNames.get(serversBindingPresetIndex))));
                    }
                }
            }
            serversDropdownOpen = false;
            return true;
        }

        // Options-tab theme dropdown — modal: clicking inside the open dropdown
        // applies the selected theme and rebuilds the screen so the new accent
        // color propagates to every panel/border/button at once. Clicking outside
        // closes the dropdown without changing anything.
        if (currentTab == Tab.OPTIONS && themeDropdownOpen) {
            int itemH = 18;
            int itemStart = themeDropdownY + 1;
            int n = Theme.THEMES.size();
            if (mx >= themeDropdownX && mx < themeDropdownX + themeDropdownW
                    && my >= itemStart && my < itemStart + n * itemH) {
                int clickedIndex = (int) ((my - itemStart) / itemH);
                if (clickedIndex >= 0 && clickedIndex < n) {
                    ParticleConfig cfg = ElsaLinClient.getConfig();
                    cfg.setColorTheme(Theme.THEMES.get(clickedIndex).id());
                    ElsaLinClient.saveConfig();
                    themeDropdownOpen = false;
                    rebuildWidgets();
                    return true;
                }
            }
            themeDropdownOpen = false;
            return true;
        }

        if (currentTab == Tab.PRESETS) {
            if (handlePresetsTabClick(mx, my)) return true;
        } else if (currentTab == Tab.SERVERS) {
            if (handleServersTabClick(mx, my)) return true;
        }

        return super.mouseClicked(event, focused);
    }

    /**
     * Click-router for the Presets tab.
     *  - Clicking a row opens the detail overlay; clicking the inline [Delete]
     *    chip inside the row deletes the preset without opening it.
     *  - Detail-mode controls are handled by the rebuilt tree's widgets
     *    (Back / Rename / Save / Cancel / Apply / Delete), so we only
     *    intercept row-list clicks here.
     */
    private boolean handlePresetsTabClick(double mx, double my) {
        int colW = Math.min(720, this.width - PAD * 2);
        int colX = (this.width - colW) / 2;
        int top = HEADER_HEIGHT + 10;
        int listTopY = top + 40;
        int listBottomY = this.height - PAD - 28;
        int gap = PAD;
        int halfListW = (colW - gap) / 2;
        float t = easeOutCubic(detailAnim);
        int fullListW = colW;
        // Same list width as renderPresetsTab for the current animation frame, so clicks land on
        // the rows as drawn, even mid-slide.
        int listW = (int) (fullListW - (fullListW - halfListW) * t);

        if (mx < colX + 4 || mx >= colX + listW - 4) return false;
        if (my < listTopY || my >= listBottomY) return false;

        int rowH = 22;
        int rowY = listTopY + 4;
        // Same stop condition as the render loop, so rows that were not drawn cannot be clicked.
        for (int i = 0; i < presetNames.size() && rowY + rowH <= listBottomY; i++) {
            if (my >= rowY && my < rowY + rowH) {
                String name = presetNames.get(i);
                boolean builtin = isBuiltin(name);
                // Inline [Delete] chip at the row's right side. Only non-builtin rows
                // surface a delete affordance; built-ins render a "[built-in]" badge.
                if (!builtin) {
                    String del = "§c[Delete]";
                    int dw = this.font.width(del);
                    // The chip is drawn at listX + listW - 12 - dw. Its hit area starts 2 px
                    // further left.
                    int delLeft = colX + listW - dw - 14;
                    if (mx >= delLeft) {
                        if (ElsaLinClient.getPresetManager().deletePreset(name)) {
                            presetNames.remove(i);
                            if (i < currentPresetIndex) currentPresetIndex--;
                            else if (currentPresetIndex >= presetNames.size()) currentPresetIndex = 0;
                            // If we just deleted the one that was being detail-previewed, close the overlay.
                            if (name.equals(selectedPresetDetail)) closeDetail();
                        }
                        // The chip click is consumed even when deletePreset returns false. In that
                        // case nothing changes.
                        return true;
                    }
                }
                // Default: left-click opens the preview panel.
                openDetail(name);
                return true;
            }
            rowY += rowH + 2;
        }
        return false;
    }

    /**
     * Click-router for the Servers tab. Rows expose a [Remove] button on the right.
     */
    private boolean handleServersTabClick(double mx, double my) {
        int colW = Math.min(520, this.width - PAD * 2);
        int colX = (this.width - colW) / 2;
        if (mx < colX + 4 || mx >= colX + colW - 4) return false;
        if (my < serversListTop || my >= serversListBottom) return false;

        Map<String, String> bindings = ElsaLinClient.getConfig().getServerPresets();
        int rowY = serversListTop + 4 - serversScrollOffset;
        for (Map.Entry<String, String> e : new ArrayList<>(bindings.entrySet())) {
            if (my >= rowY && my < rowY + serversRowHeight) {
                String del = "§c[Remove]";
                int dw = this.font.width(del);
                // The label is drawn at colX + colW - dw - 12; the hit area starts 2 px further
                // left.
                int delLeft = colX + colW - dw - 14;
                if (mx >= delLeft) {
                    removeBinding(e.getKey());
                    return true;
                }
                // A click anywhere on a row is consumed, but only the [Remove] column changes
                // anything.
                return true;
            }
            rowY += serversRowHeight + 2;
        }
        return false;
    }

    /** Hook for ParticleListWidget to set the current preview target. */
    public void setPreviewParticle(String particleId) {
        this.previewParticleId = particleId;
        // previewRenderer exists only once the Main tab has been built. The id is stored either
        // way.
        if (this.previewRenderer != null) this.previewRenderer.setParticle(particleId);
    }

    /** Called after a preset is applied from elsewhere so that, if this screen
     *  happens to be open, it stays in sync. */
    public void refreshAfterExternalChange() {
        ParticleConfig cfg = ElsaLinClient.getConfig();
        if (cfg == null) return;
        if (presetNames != null) {
            // Unlike applyPreset and performUndo, this records no undo step and does not save.
            int idx = presetNames.indexOf(cfg.getActivePreset());
            if (idx >= 0) {
                currentPresetIndex = idx;
                if (presetDropdownButton != null) updateDropdownButtonText();
            }
        }
        if (particleList != null) particleList.refreshEntries();
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    public static String getParticleDisplayName(String particleId) {
        // Takes the part after the colon and capitalises each underscore-separated word, so
        // "minecraft:block_crumble" becomes "Block Crumble".
        String name = particleId.contains(":") ? particleId.split(":")[1] : particleId;
        return Arrays.stream(name.split("_"))
                .map(word -> word.isEmpty() ? "" : Character.toUpperCase(word.charAt(0)) + word.substring(1))
                .collect(Collectors.joining(" "));
    }

    private void onSearchChanged(String query) {
        if (particleList != null) particleList.setSearchFilter(query);
    }

    private void applyPreset(String presetName) {
        ParticleConfig config = ElsaLinClient.getConfig();
        PresetManager presets = ElsaLinClient.getPresetManager();

        // Snapshot for undo
        pushUndoSnapshot();

        Map<String, Boolean> states = presets.loadPreset(presetName);
        // A preset that loads as null is applied as every particle off, the same reading the
        // detail view uses.
        if (states == null) {
            config.disableAll(allParticleIds);
        } else {
            config.loadFromStates(states);
        }
        config.setActivePreset(presetName);
        // Only update the manual-fallback slot when no server binding is
        // currently overriding the preset.
        if (!ServerPresetBinder.isOverriding()) {
            config.setManualPreset(presetName);
        }

        ElsaLinClient.saveConfig();
        if (particleList != null) particleList.refreshEntries();
    }

    private String getPresetDisplayName(String name) {
        // A switch on a null String throws NullPointerException, so callers must pass a non-null
        // name.
        return switch (name) {
            case "default" -> "Default (All On)";
            case "none" -> "None (All Off)";
            case "minimal" -> "Minimal";
            default -> name;
        };
    }

    private String getCurrentPresetDisplayName() {
        // Guards the empty list before indexing.
        if (presetNames == null || presetNames.isEmpty()) return "Default";
        return getPresetDisplayName(presetNames.get(currentPresetIndex));
    }

    private void updateDropdownButtonText() {
        if (presetDropdownButton != null) {
            presetDropdownButton.setMessage(Component.literal("▼ " + getCurrentPresetDisplayName()));
        }
    }

    private void saveCurrentPreset() {
        String name = presetNames.get(currentPresetIndex);
        // Same three names as isBuiltin; the current preset is not saved when it is one of them.
        if (name.equals("default") || name.equals("none") || name.equals("minimal")) return;
        ElsaLinClient.getPresetManager().savePreset(
                name, ElsaLinClient.getConfig().getParticleStates());
    }

    private void startNamingNewPreset() {
        namingNewPreset = true;
        presetNameField.visible = true;
        presetNameField.setValue("");
        presetNameField.setFocused(true);
        confirmNewPresetButton.visible = true;
        cancelNewPresetButton.visible = true;
    }

    private void confirmNewPreset() {
        String name = presetNameField.getValue().trim();
        // Empty or already listed names just close the input. A new name is saved from the live
        // states, made active, and selected at the end of the list.
        if (!name.isEmpty() && !presetNames.contains(name)) {
            presetNames.add(name);
            currentPresetIndex = presetNames.size() - 1;
            ElsaLinClient.getPresetManager().savePreset(
                    name, ElsaLinClient.getConfig().getParticleStates());
            ElsaLinClient.getConfig().setActivePreset(name);
            ElsaLinClient.saveConfig();
            cancelNamingNewPreset();
            updateDropdownButtonText();
        } else {
            cancelNamingNewPreset();
        }
    }

    private void cancelNamingNewPreset() {
        namingNewPreset = false;
        presetNameField.visible = false;
        presetNameField.setFocused(false);
        confirmNewPresetButton.visible = false;
        cancelNewPresetButton.visible = false;
    }

    private void deleteCurrentPreset() {
        String name = presetNames.get(currentPresetIndex);
        if (ElsaLinClient.getPresetManager().deletePreset(name)) {
            // Falls back to the first preset and applies it, which also records an undo step.
            // presetNames must still hold at least one entry here.
            presetNames.remove(currentPresetIndex);
            currentPresetIndex = 0;
            applyPreset(presetNames.get(0));
            updateDropdownButtonText();
        }
    }
}
