// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Paints straight into an ARGB image of the GUI size, in call order: fills, gradients, text and
 * textures, clipped by the scissor stack. Textures come from {@code resources}; a missing or
 * unreadable one is skipped.
 */
public class GuiGraphicsExtractor {

    private static final Map<Identifier, Optional<BufferedImage>> TEXTURES = new HashMap<>();

    private final BufferedImage image;
    private final Graphics2D g;
    private final ResourceManager resources;
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    public GuiGraphicsExtractor(int width, int height, ResourceManager resources) {
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        this.g = image.createGraphics();
        this.resources = resources;
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    }

    /** What was painted so far. */
    public BufferedImage image() {
        return image;
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public int guiHeight() {
        return image.getHeight();
    }

    /** Fills between two corners, in either order. */
    public void fill(int x1, int y1, int x2, int y2, int argb) {
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** A vertical gradient from {@code top} to {@code bottom}, each channel blended row by row. */
    public void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) {
        for (int y = y1; y < y2; y++) {
            float t = y2 - y1 <= 1 ? 0 : (float) (y - y1) / (y2 - y1 - 1);
            int argb = 0;
            for (int shift = 0; shift < 32; shift += 8) {
                int a = top >>> shift & 0xFF;
                int b = bottom >>> shift & 0xFF;
                argb |= Math.round(a + (b - a) * t) << shift;
            }
            fill(x1, y, x2, y + 1, argb);
        }
    }

    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        font.draw(g, text, x, y, argb, shadow);
    }

    /**
     * Draws the region {@code u, v, regionWidth, regionHeight} of a texture that is
     * {@code textureWidth x textureHeight} in UV units, stretched to {@code width x height} at
     * {@code x, y} and multiplied by {@code argb}.
     */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int regionWidth, int regionHeight, int textureWidth, int textureHeight, int argb) {
        BufferedImage source = TEXTURES.computeIfAbsent(texture, this::load).orElse(null);
        if (source == null || width <= 0 || height <= 0) {
            return;
        }
        double sx = (double) source.getWidth() / textureWidth;
        double sy = (double) source.getHeight() / textureHeight;
        int u0 = (int) Math.round(u * sx);
        int v0 = (int) Math.round(v * sy);
        int u1 = (int) Math.round((u + regionWidth) * sx);
        int v1 = (int) Math.round((v + regionHeight) * sy);
        if (u1 <= u0 || v1 <= v0) {
            return;
        }
        BufferedImage region = tinted(source.getSubimage(u0, v0, u1 - u0, v1 - v0), argb);
        g.drawImage(region, x, y, x + width, y + height, 0, 0, region.getWidth(), region.getHeight(), null);
    }

    private Optional<BufferedImage> load(Identifier texture) {
        Optional<Resource> resource = resources.getResource(texture);
        if (resource.isEmpty()) {
            return Optional.empty();
        }
        try (InputStream in = resource.get().open()) {
            return Optional.ofNullable(ImageIO.read(in));
        } catch (IOException e) {
            return Optional.empty();
        }
    }

    private static BufferedImage tinted(BufferedImage region, int argb) {
        BufferedImage out = new BufferedImage(region.getWidth(), region.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int py = 0; py < out.getHeight(); py++) {
            for (int px = 0; px < out.getWidth(); px++) {
                int c = region.getRGB(px, py);
                int mixed = 0;
                for (int shift = 0; shift < 32; shift += 8) {
                    mixed |= ((c >>> shift & 0xFF) * (argb >>> shift & 0xFF) / 255) << shift;
                }
                out.setRGB(px, py, mixed);
            }
        }
        return out;
    }

    /**
     * Draws a player from its state inside the corners given, as the game's menu previews do: centred,
     * {@code scale} pixels a block, moved by {@code translation}, turned by {@code rotation}. The stand-in
     * runs the avatar renderer's layers and paints every quad they submit flat in its vertex colour,
     * orthographic, farthest first; no lighting, no texture.
     */
    public void entity(AvatarRenderState state, float scale, Vector3f translation, Quaternionf rotation,
                       Quaternionf cameraRotation, int x1, int y1, int x2, int y2) {
        PoseStack pose = new PoseStack();
        pose.translate((x1 + x2) / 2f, (y1 + y2) / 2f, 0);
        pose.scale(scale, scale, -scale);
        pose.translate(translation.x, translation.y, translation.z);
        pose.mulPose(rotation);
        SubmitNodeCollector collector = new SubmitNodeCollector();
        Minecraft.getInstance().getEntityRenderDispatcher().getAvatarRenderer()
                .submit(state, pose, collector, new CameraRenderState());
        List<double[]> quads = new ArrayList<>();
        for (SubmitNodeCollector.Submitted submitted : collector.submitted()) {
            double[] xyz = submitted.xyz();
            for (int q = 0; q < submitted.quads(); q++) {
                // x0..x3, y0..y3, mean z, colour
                double[] quad = new double[10];
                for (int c = 0; c < 4; c++) {
                    quad[c] = xyz[(q * 4 + c) * 3];
                    quad[4 + c] = xyz[(q * 4 + c) * 3 + 1];
                    quad[8] += xyz[(q * 4 + c) * 3 + 2] / 4;
                }
                quad[9] = submitted.argb()[q * 4];
                quads.add(quad);
            }
        }
        quads.sort(Comparator.comparingDouble(quad -> quad[8]));
        enableScissor(x1, y1, x2, y2);
        for (double[] quad : quads) {
            g.setColor(new Color((int) quad[9], true));
            g.fillPolygon(new int[] {(int) Math.round(quad[0]), (int) Math.round(quad[1]), (int) Math.round(quad[2]),
                    (int) Math.round(quad[3])}, new int[] {(int) Math.round(quad[4]), (int) Math.round(quad[5]),
                    (int) Math.round(quad[6]), (int) Math.round(quad[7])}, 4);
        }
        disableScissor();
    }

    /** Starts a layer above everything drawn so far; painting in call order already gives that. */
    public void nextStratum() {
    }

    /** Clips later drawing to the corners given, within any clip already active. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        Rectangle area = new Rectangle(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
        if (!scissors.isEmpty()) {
            area = area.intersection(scissors.peek());
        }
        scissors.push(area);
        g.setClip(area);
    }

    public void disableScissor() {
        scissors.pop();
        g.setClip(scissors.peek());
    }
}
