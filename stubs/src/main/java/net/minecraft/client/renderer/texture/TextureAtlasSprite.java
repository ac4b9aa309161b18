// Stand-in for Minecraft's TextureAtlasSprite (stubs/): the stand-in has no textures.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {}
