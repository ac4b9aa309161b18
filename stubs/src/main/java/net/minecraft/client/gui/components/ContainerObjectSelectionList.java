// Stand-in for Minecraft's ContainerObjectSelectionList (stubs/): a scrolling column of rows of equal height,
// each row holding widgets of its own. Rows are laid out when drawn; a click goes to the row under it.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>>
        extends AbstractWidget {
    private static final int SCROLLBAR_WIDTH = 6;
    protected final Minecraft minecraft;
    protected final int itemHeight;
    private final List<E> entries = new ArrayList<>();
    private double scrollAmount;

    public ContainerObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.literal(""));
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    public List<E> children() { return entries; }

    protected void clearEntries() { entries.clear(); }

    protected int addEntry(E entry) {
        entries.add(entry);
        return entries.size() - 1;
    }

    public double scrollAmount() { return scrollAmount; }

    public int maxScrollAmount() { return Math.max(0, entries.size() * itemHeight + 4 - height); }

    public void setScrollAmount(double amount) {
        scrollAmount = Math.max(0, Math.min(maxScrollAmount(), amount));
    }

    public int getRowWidth() { return width - SCROLLBAR_WIDTH - 6; }

    public int getRowLeft() { return getX() + 2; }

    private int rowTop(int index) { return getY() + 2 - (int) scrollAmount + index * itemHeight; }

    @Override
    protected void extractContents(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        int x = getX(), y = getY();
        context.enableScissor(x, y, x + width, y + height);
        for (int i = 0; i < entries.size(); i++) {
            int top = rowTop(i);
            if (top + itemHeight < y || top > y + height) continue;
            E entry = entries.get(i);
            entry.setBounds(getRowLeft(), top, getRowWidth(), itemHeight - 4);
            boolean hovered = isMouseOver(mouseX, mouseY) && mouseY >= top && mouseY < top + itemHeight;
            entry.extractContent(context, mouseX, mouseY, hovered, delta);
        }
        context.disableScissor();
        if (maxScrollAmount() > 0) {
            int barX = x + width - SCROLLBAR_WIDTH;
            int thumbH = Math.max(16, height * height / (entries.size() * itemHeight + 4));
            int thumbY = y + (int) (scrollAmount * (height - thumbH) / maxScrollAmount());
            context.fill(barX, y, barX + SCROLLBAR_WIDTH, y + height, 0xFF000000);
            context.fill(barX, thumbY, barX + SCROLLBAR_WIDTH, thumbY + thumbH, 0xFF808080);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!isMouseOver(event.x(), event.y())) return false;
        // The row is picked by height alone, so a click beside a row or on the scrollbar still
        // reaches it, whereas Minecraft also checks the row's horizontal bounds.
        int index = (int) Math.floor((event.y() - rowTop(0)) / itemHeight);
        if (index >= 0 && index < entries.size()) entries.get(index).mouseClicked(event, doubleClick);
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        setScrollAmount(scrollAmount - verticalAmount * itemHeight / 2.0);
        return true;
    }

    /** One row. Its bounds are set by the list each time it is drawn. */
    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        private int x, y, width, height;
        private boolean focused;

        void setBounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public int getX() { return x; }
        public int getY() { return y; }
        public int getWidth() { return width; }
        public int getHeight() { return height; }

        public abstract List<? extends GuiEventListener> children();

        public abstract void extractContent(GuiGraphicsExtractor context, int mouseX, int mouseY,
                                            boolean hovered, float delta);

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            // Unlike Minecraft's container handlers, the child that takes the click is not made
            // the focused one, so focus changes only through setFocused.
            for (GuiEventListener child : children()) {
                if (child.mouseClicked(event, doubleClick)) return true;
            }
            return false;
        }

        @Override public boolean isFocused() { return focused; }
        @Override public void setFocused(boolean focused) { this.focused = focused; }
    }
}
