// Stand-in for Minecraft's render library (the game, not available here): the transforms a frame is drawn with; nothing here reads them.
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
