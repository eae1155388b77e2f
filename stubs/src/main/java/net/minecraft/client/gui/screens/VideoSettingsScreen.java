// Stand-in for Minecraft (the game, not available here): the video settings screen, a list of the game's video options.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public class VideoSettingsScreen extends Screen {
    private final Screen lastScreen;
    private final Options options;
    private OptionsList list;

    /** @param lastScreen the screen shown again when this one closes */
    public VideoSettingsScreen(Screen lastScreen, Options options) {
        super(Component.m_264642_("options.videoTitle", "Video Settings"));
        this.lastScreen = lastScreen;
        this.options = options;
    }

    @Override
    protected void m_7856_() {
        list = new OptionsList(f_96541_, f_96543_, f_96544_, 32, f_96544_ - 32, 25);
        list.m_232533_(options.videoOptions());
        m_7787_(list);
        m_142416_(Button.m_253074_(CommonComponents.f_130655_, b -> m_7379_())
                .m_252987_(f_96543_ / 2 - 100, f_96544_ - 27, 200, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(guiGraphics);
        list.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 15, 0xFFFFFF);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    /** Saves the options and shows the last screen again. */
    @Override
    public void m_7379_() {
        options.m_92169_();
        f_96541_.m_91152_(lastScreen);
    }
}
