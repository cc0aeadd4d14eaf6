package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.opengl.GL11;

public class HeldItemRenderer3
{
    private final GameClient2 game;
    private ItemStack2 heldStack;
    private float prevEquipProgress;
    private float equipProgress;
    private final RenderManager2 renderManager;
    private final LinkedStrings armRenderer;
    private static final ResourceLocation mapBackground;
    float bobTimer;
    private int slotIndex;
    private static final ResourceLocation overlayTexture;
    private DelayTimer fieldCache;
    private static final long cipherKey = KeyDerivation.forClass(0xc096ac540e665d91L ^ 0x85454fc72705e9bcL,
            0x9d50ba4c6e9e8018L ^ 0x4a83ea55e52acc4dL, MethodHandles.lookup().lookupClass())
            .derive(0xf543e3c4dd1a43adL ^ 0xf5437d8c04bc9910L);
    private static final Map cipherCache;
    private static final String[] encryptedStrings;
    private static final String[] decodedStrings;
    
    public HeldItemRenderer3(final GameClient2 game) {
        this.fieldCache = new DelayTimer();
        this.bobTimer = 0.0f;
        this.slotIndex = -1;
        this.game = game;
        this.renderManager = game.getRenderManager();
        this.armRenderer = game.getRenderItem();
    }
    
    public void resetEquipProgress() {
        this.equipProgress = 0.0f;
    }
    
    public void renderHand(final float partialTicks) {
        final long key = cipherKey ^ (0xd5962abca3516542L ^ 0xd5962e5e5433c2f5L);
        final float equip = 1.0f - (this.prevEquipProgress + (this.equipProgress - this.prevEquipProgress) * partialTicks);
        final float equipOffset = 1.0f - (this.prevEquipProgress + (this.equipProgress - this.prevEquipProgress) * partialTicks);
        final SkinnedPlayer player = this.game.player;
        final float swing = player.getSwingProgress(partialTicks);
        final float pitch = player.prevRotationPitch + (player.rotationPitch - player.prevRotationPitch) * partialTicks;
        final boolean flag = Flags.isSet();
        final float swing1 = this.game.player.getSwingProgress(partialTicks);
        final double sway = FastMath.fastSin(FastMath.sqrt(swing1) * 3.0f);
        final float yaw = player.prevRotationYaw + (player.rotationYaw - player.prevRotationYaw) * partialTicks;
        final Player2 entity = this.game.player;
        final float swing2 = entity.getSwingProgress(partialTicks);
        this.applyCameraRotation(pitch, yaw);
        FastMath.fastSin(FastMath.sqrt(swing1) * 3.1415927f);
        this.applyBrightness(player);
        this.applyPlayerRotation((Player2) player, partialTicks);
        GlStateManager.enableRescaleNormal();
        GlStateManager.pushMatrix();
        final boolean offsetEnabled = Client.instance.modules.isEnabled(siteString3(-818123143 ^ -818126524,
                0xe7de2b89748184f9L ^ 0xa18e41cd8f96aaaaL ^ key));
        if (flag) {
            if (offsetEnabled) {
                GlStateManager.translate(0.4, -0.4, -0.7);
            }
        }
        else if (offsetEnabled
                && (Boolean) ((LinkedHashMap) ModuleRegistry.settings.getModules()).get(siteString4(-979404179 ^ -979412483,
                        0x5f1c28faf0352c41L ^ 0x72ebd490a4542ebdL ^ key))
                && !(Boolean) ((LinkedHashMap) ModuleRegistry.settings.getModules()).get(siteString5(798698887 ^ 798693734,
                        0x4180711e99da9d1cL ^ 0x579e355c3cef088bL ^ key))) {
            GlStateManager.translate(0.2, 0.0, -0.4);
        }
        else if (Client.instance.modules.isEnabled(siteString6(264060348 ^ 264064406,
                        0x4893eead0af79fddL ^ 0x5399fc932eb34e83L ^ key))
                && (Boolean) ((LinkedHashMap) ModuleRegistry.settings.getModules()).get(siteString7(-2022471662 ^ -2022446495,
                        0xeee20565cd9bb2ffL ^ 0xe82d0e84e820f1f4L ^ key))) {
            GlStateManager.translate(0.4, -0.4, -0.7);
        }
        if (flag) {
            // with the flag set, every transform stage runs one after another
            final Object item = this.heldStack.getItem();
            if (((LabeledElement) item).isEnabled()) {
                this.heldStack.getUseAction();
                this.applyUseTransform(player, partialTicks);
                this.applyBlockPose(equipOffset, 0.0f);
                this.applyBlockAnimation(-0.1f, swing2);
                GL11.glTranslated(0.2, 0.0, 0.0);
                this.applyBlockTransform();
                this.applyBlockPose(equipOffset, 0.0f);
                this.applyBowTransform(partialTicks, player);
            }
            this.applySwingOffset(swing);
            this.applyBlockPose(equipOffset, swing);
            this.renderItem(player, this.heldStack, BodyPart.FIRST_PERSON);
            if (!player.isInvisible()) {
                this.renderFirstPersonHand(player, equipOffset, swing);
            }
        }
        else if (this.heldStack != null) {
            if (this.heldStack.getItem() == Items.map) {
                this.renderMapInHand(player, pitch, equipOffset, swing);
            }
            else if (((LabeledElement) Client.instance.modules.getEntries().get(siteString8(373542848 ^ 373536623,
                            0x3a9d085c98129420L ^ 0x53a09def257ccdffL ^ key))).isEnabled()
                    && ((LabeledElement) Client.instance.modules.getEntries().get(siteString9(-1025988199 ^ -1025997432,
                            0xf43f5c53358bb7c1L ^ 0xae99fb2517fe3aacL ^ key))).isToggled()) {
                if (Client.instance.modules.isEnabled(siteString10(1091068467 ^ 1091075376,
                        0x6a6f172308bccbbaL ^ 0x65e289686ec8f5ceL ^ key))) {
                    FastMath.fastSin((float) (FastMath.sqrt(swing) * 2.1));
                    final float swingSin = FastMath.fastSin(FastMath.sqrt(swing) * 3.1415927f);
                    final String mode = (String) ((ModeModule) Client.instance.modules.getEntries()
                            .get(siteString11(-762681344 ^ -762690284, 0xe857760cee4852bfL ^ 0x928e3fec4b175ed0L ^ key)))
                            .mode.enabledNames().get(0);
                    switch (mode.hashCode()) {
                        case 1964854307: {
                            if (mode.equals(siteString12(-591623975 ^ -591625187, 0xc65d560ee7d037bfL ^ 0xb9e94b7a5a761a0aL ^ key))) {
                                final float sin = FastMath.fastSin((float) (FastMath.sqrt(swing1) * 3.1));
                                GL11.glTranslated(-0.1, 0.1, 0.0);
                                this.applyBlockPose(equipOffset / 2.0f, 0.0f);
                                GlStateManager.rotate(-sin * 40.0f / 2.0f, sin / 2.0f, -0.0f, 9.0f);
                                GlStateManager.rotate(-sin * 30.0f, 1.0f, sin / 2.0f, -0.0f);
                                this.applyBlockTransform();
                            }
                            break;
                        }
                        case 1271153588: {
                            if (mode.equals(siteString13(-919872956 ^ -919871865, 0x99f74161d3b2a987L ^ 0xcb25c061c81b8c3bL ^ key))) {
                                this.applyBlockAnimation(equip / 2.0f, swing2);
                                final float sin = FastMath.fastSin(FastMath.sqrt(swing2) * 3.1415927f);
                                GlStateManager.rotate(sin * 30.0f / 2.0f, -sin, -0.0f, 9.0f);
                                GlStateManager.rotate(sin * 40.0f, 1.0f, -sin / 2.0f, -0.0f);
                            }
                            break;
                        }
                        case 284840080: {
                            if (mode.equals(siteString14(-1236619417 ^ -1236631258, 0x358afafd47ddf2eeL ^ 0x7f03c5f8405c7dd1L ^ key))) {
                                this.applyBlockPose(0.0f, 0.0f);
                                GlStateManager.rotate(-swingSin * -87.0f / 1.4f, -9.0f, -0.0f, 9.0f);
                                GlStateManager.rotate(-swingSin * 0.0f, 0.2f, swingSin / 2.0f, -0.0f);
                                this.applyBlockTransform();
                                GL11.glTranslated(1.0, 0.4, 0.3);
                                GL11.glTranslatef(-1.0f, this.game.player.isSneaking() ? -0.1f : -0.0f, 0.2f);
                            }
                            break;
                        }
                        case 80009565: {
                            if (mode.equals(siteString15(-1844047322 ^ -1844050122, 0xf9fd8af7db70849L ^ 0x622e1f2a1f0fbc23L ^ key))) {
                                final float swing3 = player.getSwingProgress(partialTicks);
                                GlStateManager.translate(-0.0f, 0.1f, 0.0f);
                                this.applyBlockPose(equipOffset, swing3 * swing3);
                                this.applyBlockTransform();
                            }
                            break;
                        }
                        case 2583650: {
                            if (mode.equals(siteString16(1126369544 ^ 1126373026, 0xefa96bcc523d51bL ^ 0x26e51f005b526bc4L ^ key))) {
                                this.applyBlockAnimation(-0.2f, 0.0f);
                                this.applyBlockTransform();
                                GlStateManager.rotate(this.bobTimer * 4.0f, 0.1f, 0.9f, 0.5f);
                                this.bobTimer += 1.0f;
                                if (this.bobTimer > 260.0f) {
                                    this.bobTimer = 0.0f;
                                }
                            }
                            break;
                        }
                        case 68979: {
                            if (mode.equals(siteString17(978102317 ^ 978112145, 0x816f25a567f471fbL ^ 0xfa0842fc4c01b63eL ^ key))) {
                                final float sin = FastMath.fastSin(FastMath.sqrt(swing2) * 3.1415927f);
                                this.applyBlockPose(0.0f, 0.0f);
                                this.applyBlockTransform();
                                GlStateManager.translate(0.0f, 0.2f, 0.5f);
                                GlStateManager.rotate(-sin * 50.0f / 2.0f, -2.0f, -0.0f, 9.0f);
                                GlStateManager.rotate(-sin * 50.0f, 1.5f, -0.4f, -0.0f);
                            }
                            break;
                        }
                        case 48570: {
                            if (mode.equals(siteString18(-224920858 ^ -224941149, 0xdbcb9fb696d7db4cL ^ 0xbe31bdaff47dab74L ^ key))) {
                                this.applyBlockAnimation(-0.1f, swing2);
                                GL11.glTranslated(0.2, 0.3, 0.0);
                                this.applyBlockTransform();
                            }
                            break;
                        }
                        case -1085510111: {
                            if (mode.equals(siteString19(-604424921 ^ -604424557, 0x9c520bcf21e9a69cL ^ 0xee6761d15f14845bL ^ key))) {
                                this.applyBlockAnimation(0.0f, swing2);
                                final float sin = FastMath.fastSin(FastMath.sqrt(swing2) * 3.1415927f);
                                GlStateManager.rotate(sin * 30.0f / 2.0f, -sin, -0.0f, 9.0f);
                                GlStateManager.rotate(sin * 40.0f, 1.0f, -sin / 2.0f, -0.0f);
                                this.applyBlockTransform();
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                else {
                    this.applyBlockPose(equipOffset, 1.0f);
                    this.applyBlockTransform();
                    GL11.glTranslatef(0.4f, 0.1f, -0.01f);
                    final float sin = FastMath.fastSin(swing * swing * 5.1415925f);
                    GlStateManager.translate(-0.1f, 0.3f, 0.2f);
                    GlStateManager.rotate(sin * 13.0f, -10.0f, -1.4f, -10.0f);
                }
            }
            else if (player.getItemInUseCount() > 0) {
                switch (this.heldStack.getUseAction()) {
                    case NONE:
                        this.applyBlockPose(equipOffset, 0.0f);
                        break;
                    case EAT:
                    case DRINK:
                        this.applyUseTransform(player, partialTicks);
                        this.applyBlockPose(equipOffset, 0.0f);
                        break;
                    case BLOCK:
                        this.applyBlockAnimation(-0.1f, swing2);
                        GL11.glTranslated(0.2, 0.0, 0.0);
                        this.applyBlockTransform();
                        break;
                    case BOW:
                        this.applyBlockPose(equipOffset, 0.0f);
                        this.applyBowTransform(partialTicks, player);
                        break;
                    default:
                        break;
                }
            }
            else {
                this.applySwingOffset(swing);
                this.applyBlockPose(equipOffset, swing);
            }
            this.renderItem(player, this.heldStack, BodyPart.FIRST_PERSON);
        }
        else if (!player.isInvisible()) {
            this.renderFirstPersonHand(player, equipOffset, swing);
        }
        GlStateManager.popMatrix();
        GlStateManager.disableRescaleNormal();
        DrawBatch.disableItemLighting();
    }
    
    private void renderMapInHand(final SkinnedPlayer j, final float n, final float n2, final float su) {
        final long key = cipherKey ^ (0x2cf3652c247f2f5aL ^ 0x2cf32098288ba3a6L);
        GlStateManager.translate(-0.4f * FastMath.fastSin(FastMath.sqrt(su) * 3.1415927f), 0.2f * FastMath.fastSin(FastMath.sqrt(su) * 3.1415927f * 2.0f), -0.2f * FastMath.fastSin(su * 3.1415927f));
        final float computeEquipCurve = this.computeEquipCurve(n);
        GlStateManager.translate(0.0f, 0.04f, -0.72f);
        GlStateManager.translate(0.0f, n2 * -1.2f, 0.0f);
        GlStateManager.translate(0.0f, computeEquipCurve * -0.5f, 0.0f);
        GlStateManager.rotate(90.0f, 0.0f, 1.0f, 0.0f);
        GlStateManager.rotate(computeEquipCurve * -85.0f, 0.0f, 0.0f, 1.0f);
        GlStateManager.rotate(0.0f, 1.0f, 0.0f, 0.0f);
        this.renderPlayerArm(j);
        final float sin = FastMath.fastSin(su * su * 3.1415927f);
        final float sin2 = FastMath.fastSin(FastMath.sqrt(su) * 3.1415927f);
        GlStateManager.rotate(sin * -20.0f, 0.0f, 1.0f, 0.0f);
        GlStateManager.rotate(sin2 * -20.0f, 0.0f, 0.0f, 1.0f);
        GlStateManager.rotate(sin2 * -80.0f, 1.0f, 0.0f, 0.0f);
        GlStateManager.scale(0.38f, 0.38f, 0.38f);
        GlStateManager.rotate(90.0f, 0.0f, 1.0f, 0.0f);
        GlStateManager.rotate(180.0f, 0.0f, 0.0f, 1.0f);
        GlStateManager.rotate(0.0f, 1.0f, 0.0f, 0.0f);
        GlStateManager.translate(-1.0f, -1.0f, 0.0f);
        GlStateManager.scale(0.015625f, 0.015625f, 0.015625f);
        this.game.getTextureManager().register(HeldItemRenderer3.mapBackground);
        final RenderManager instance = RenderManager.getInstance();
        final VertexBuilder vertexBuilder = instance.getState();
        GL11.glNormal3f(0.0f, 0.0f, -1.0f);
        vertexBuilder.initialize(7, VertexFormats.POSITION_TEX);
        vertexBuilder.putPosition(-7.0, 135.0, 0.0).putScaledTexCoords(0.0, 1.0).nextVertex();
        vertexBuilder.putPosition(135.0, 135.0, 0.0).putScaledTexCoords(1.0, 1.0).nextVertex();
        vertexBuilder.putPosition(135.0, -7.0, 0.0).putScaledTexCoords(1.0, 0.0).nextVertex();
        vertexBuilder.putPosition(-7.0, -7.0, 0.0).putScaledTexCoords(0.0, 0.0).nextVertex();
        instance.renderFrame();
        final MapLayer mapData = Items.map.getOrCreateEntry(this.heldStack, this.game.world);
        if (mapData == null) {
            return;
        }
        this.game.renderer.getMapRenderer().renderMap(mapData, false);
    }
    
    private void renderFirstPersonHand(final SkinnedPlayer j, final float n, final float n2) {
        GlStateManager.translate(-0.3f * FastMath.fastSin(FastMath.sqrt(n2) * 3.1415927f), 0.4f * FastMath.fastSin(FastMath.sqrt(n2) * 3.1415927f * 2.0f), -0.4f * FastMath.fastSin(n2 * 3.1415927f));
        GlStateManager.translate(0.64000005f, -0.6f, -0.71999997f);
        GlStateManager.translate(0.0f, n * -0.6f, 0.0f);
        GlStateManager.rotate(45.0f, 0.0f, 1.0f, 0.0f);
        final float sin = FastMath.fastSin(n2 * n2 * 3.1415927f);
        GlStateManager.rotate(FastMath.fastSin(FastMath.sqrt(n2) * 3.1415927f) * 70.0f, 0.0f, 1.0f, 0.0f);
        GlStateManager.rotate(sin * -20.0f, 0.0f, 0.0f, 1.0f);
        this.game.getTextureManager().register(j.getDefaultSkinLocation());
        GlStateManager.translate(-1.0f, 3.6f, 3.5f);
        GlStateManager.rotate(120.0f, 0.0f, 0.0f, 1.0f);
        GlStateManager.rotate(200.0f, 1.0f, 0.0f, 0.0f);
        GlStateManager.rotate(-135.0f, 0.0f, 1.0f, 0.0f);
        GlStateManager.scale(1.0f, 1.0f, 1.0f);
        GlStateManager.translate(5.6f, 0.0f, 0.0f);
        final ShadowRenderer entityRenderer = this.renderManager.getRenderer(this.game.player);
        GlStateManager.pushState();
        ((MobRenderer) entityRenderer).renderBody(this.game.player);
        GlStateManager.popState();
    }
    
    private void renderFireOverlay(final float n) {
        final long key = cipherKey ^ (0x2ee868dcab5d4de9L ^ 0x2ee82dbb621636d5L);
        final RenderManager instance = RenderManager.getInstance();
        final VertexBuilder vertexBuilder = instance.getState();
        GlStateManager.color4f(1.0f, 1.0f, 1.0f, 0.9f);
        GlStateManager.depthFunc(519);
        GlStateManager.depthMask(false);
        GlStateManager.enableBlend();
        GlStateManager.blendFunc(770, 771, 1, 0);
        final float scale = 1.0f;
        for (int i = 0; i < 2; ++i) {
            GlStateManager.pushMatrix();
            final AnimatedSprite sprite = this.game.getTextureAtlas().getLoadedSprite(siteString2(1145862954 ^ 1145855437, 0x6bd89750eea9369bL ^ 0x4241d945f0fa6d85L ^ key));
            this.game.getTextureManager().register(TextureAtlas.defaultLocation);
            final float s0 = sprite.getLeft();
            final float right = sprite.getRight();
            final float s2 = sprite.getTop();
            final float bottom = sprite.getBottom();
            final float minX = -0.5f;
            final float maxX = 0.5f;
            final float minY = -0.5f;
            final float maxY = 0.5f;
            final float depth = -0.5f;
            GlStateManager.translate(-(i * 2 - 1) * 0.24f, -0.3f, 0.0f);
            GlStateManager.rotate((i * 2 - 1) * 10.0f, 0.0f, 1.0f, 0.0f);
            vertexBuilder.initialize(7, VertexFormats.POSITION_TEX);
            vertexBuilder.putPosition(-0.5, -0.5, -0.5).putScaledTexCoords(right, bottom).nextVertex();
            vertexBuilder.putPosition(0.5, -0.5, -0.5).putScaledTexCoords(s0, bottom).nextVertex();
            vertexBuilder.putPosition(0.5, 0.5, -0.5).putScaledTexCoords(s0, s2).nextVertex();
            vertexBuilder.putPosition(-0.5, 0.5, -0.5).putScaledTexCoords(right, s2).nextVertex();
            instance.renderFrame();
            GlStateManager.popMatrix();
        }
        GlStateManager.color4f(1.0f, 1.0f, 1.0f, 1.0f);
        GlStateManager.disableBlend();
        GlStateManager.depthMask(true);
        GlStateManager.depthFunc(515);
    }
    
    private void applyBlockAnimation(final float n, final float n2) {
        GlStateManager.translate(0.56f - 0.0f, -0.52f - 0.0f, -0.71999997f - 0.0f);
        GlStateManager.translate(0.0f, n * -0.6f, 0.0f);
        GlStateManager.rotate(45.0f, 0.0f, 1.0f - 0.0f, 0.0f - 0.0f);
        final float sin = FastMath.fastSin(n2 * n2 * 3.1415927f);
        final float sin2 = FastMath.fastSin(FastMath.sqrt(n2) * 3.1415927f);
        GlStateManager.rotate(sin * -20.0f, 0.0f, 1.0f - 0.0f, 0.0f - 0.0f);
        GlStateManager.rotate(sin2 * -20.0f, 0.0f - 0.0f, 0.0f, 1.0f - 0.0f);
        GlStateManager.rotate(sin2 * -80.0f, 1.0f - 0.0f, 0.0f - 0.0f, 0.0f - 0.0f);
        GlStateManager.scale(0.4f, 0.4f, 0.4f);
    }
    
    private void applyBlockPose(final float n, final float n2) {
        GlStateManager.translate(0.56f - 0.0f, -0.52f - 0.0f, -0.71999997f - 0.0f);
        GlStateManager.translate(0.0f, n * -0.6f, 0.0f);
        GlStateManager.rotate(45.0f, 0.0f, 1.0f - 0.0f, 0.0f - 0.0f);
        final float sin = FastMath.fastSin(n2 * n2 * 3.1415927f);
        final float sin2 = FastMath.fastSin(FastMath.sqrt(n2) * 3.1415927f);
        GlStateManager.rotate(sin * -20.0f, 0.0f, 1.0f - 0.0f, 0.0f - 0.0f);
        GlStateManager.rotate(sin2 * -20.0f, 0.0f - 0.0f, 0.0f, 1.0f - 0.0f);
        GlStateManager.rotate(sin2 * -80.0f, 1.0f - 0.0f, 0.0f - 0.0f, 0.0f - 0.0f);
        GlStateManager.scale(0.4f, 0.4f, 0.4f);
    }
    
    private void applySwordBlock(final float n, final float n2) {
        final float n3 = n2 * 0.8f - n2 * (n2 - 0.0f) * 0.8f;
        GlStateManager.translate(0.56f - 0.0f, -0.52f - 0.0f, -0.71999997f - 0.0f);
        GlStateManager.translate(0.0f, n * -0.6f, 0.0f);
        GlStateManager.rotate(45.0f, 0.0f, 2.0f - 0.0f + n3 * 0.5f, n3 * 3.0f);
        FastMath.fastSin(n2 * n2 * 3.1415927f);
        FastMath.fastSin(FastMath.sqrt(n2) * 3.1415927f);
        GlStateManager.rotate(0.0f, 0.0f - 0.0f, 1.0f - 0.0f, 0.0f - 0.0f);
        GlStateManager.scale(0.37f, 0.37f, 0.37f);
    }
    
    private void applySwingOffset(final float n) {
        GlStateManager.translate(-0.4f * FastMath.fastSin(FastMath.sqrt(n) * 3.1415927f), 0.2f * FastMath.fastSin(FastMath.sqrt(n) * 3.1415927f * 2.0f), -0.2f * FastMath.fastSin(n * 3.1415927f));
    }
    
    private void applyBlockTransform() {
        GlStateManager.translate(-0.5f, 0.2f, 0.0f);
        GlStateManager.rotate(30.0f, 0.0f, 1.0f, 0.0f);
        GlStateManager.rotate(-80.0f, 1.0f, 0.0f, 0.0f);
        GlStateManager.rotate(60.0f, 0.0f, 1.0f, 0.0f);
    }
    
    private void renderArmItem(final MobRenderer renderPlayer) {
        GlStateManager.pushMatrix();
        GlStateManager.rotate(92.0f, 0.0f, 1.0f, 0.0f);
        GlStateManager.rotate(45.0f, 1.0f, 0.0f, 0.0f);
        GlStateManager.rotate(41.0f, 0.0f, 0.0f, 1.0f);
        GlStateManager.translate(-0.3f, -1.1f, 0.45f);
        renderPlayer.renderHeldItem(this.game.player);
        GlStateManager.popMatrix();
    }
    
    private void applyUseTransform(final SkinnedPlayer j, final float n) {
        final long key = cipherKey ^ (0x7176f32bc65a8259L ^ 0x7176f59173fa53ceL);
        final float n3 = j.getItemInUseCount() - n + 1.0f;
        final float n4 = n3 / this.heldStack.getMaxItemUseDuration();
        float n5 = FastMath.absFloat(FastMath.fastCos(n3 / 4.0f * 3.1415927f) * 0.1f);
        if (n4 >= 0.8f) {
            n5 = 0.0f;
        }
        GlStateManager.translate(0.0f, n5, 0.0f);
        final float n6 = 1.0f - (float)Math.pow(n4, 27.0);
        GlStateManager.translate(n6 * 0.6f, n6 * -0.5f, n6 * 0.0f);
        GlStateManager.rotate(n6 * 90.0f, 0.0f, 1.0f, 0.0f);
        GlStateManager.rotate(n6 * 10.0f, 1.0f, 0.0f, 0.0f);
        GlStateManager.rotate(n6 * 30.0f, 0.0f, 0.0f, 1.0f);
    }
    
    private void renderPlayerArm(final SkinnedPlayer j) {
        final long key = cipherKey ^ (0x1c2077addd7f6039L ^ 0x1c2042157d380060L);
        this.game.getTextureManager().register(j.getDefaultSkinLocation());
        final MobRenderer renderer = (MobRenderer) this.renderManager.getRenderer(this.game.player);
        if (j.isInvisible()) {
            return;
        }
        GlStateManager.pushState();
        this.renderArmTransform(renderer);
        this.renderArmItem(renderer);
        GlStateManager.popState();
    }
    
    private float computeEquipCurve(final float n) {
        return -FastMath.fastCos(FastMath.clampFloat(1.0f - n / 45.0f + 0.1f, 0.0f, 1.0f) * 3.1415927f) * 0.5f + 0.5f;
    }
    
    private void applyCameraRotation(final float n, final float n2) {
        GlStateManager.pushMatrix();
        GlStateManager.rotate(n, 1.0f, 0.0f, 0.0f);
        GlStateManager.rotate(n2, 0.0f, 1.0f, 0.0f);
        DrawBatch.enableItemLighting();
        GlStateManager.popMatrix();
    }
    
    private void applyBrightness(final SkinnedPlayer j) {
        final int combinedLight = this.game.world.getCombinedLight(new Vector32(j.posX, j.posY + j.getEyeHeight(), j.posZ), 0);
        Options.setLightmapCoords(Options.lightmapUnit, combinedLight & 65535, combinedLight >> 16);
    }
    
    private void applyPlayerRotation(final Player2 g, final float n) {
        final float n2 = g.prevRenderArmPitch + (g.renderArmPitch - g.prevRenderArmPitch) * n;
        final float n3 = g.prevRenderArmYaw + (g.renderArmYaw - g.prevRenderArmYaw) * n;
        GlStateManager.rotate((g.rotationPitch - n2) * 0.1f, 1.0f, 0.0f, 0.0f);
        GlStateManager.rotate((g.rotationYaw - n3) * 0.1f, 0.0f, 1.0f, 0.0f);
    }
    
    private void applyBowTransform(final float n, final SkinnedPlayer player) {
        final long key = cipherKey ^ (0x50896a16ae4fb93cL ^ 0x5089020b1a22993aL);
        GlStateManager.rotate(-18.0f, 0.0f, 0.0f, 1.0f - 0.0f);
        GlStateManager.rotate(-12.0f, 0.0f, 1.0f - 0.0f, 0.0f - 0.0f);
        GlStateManager.rotate(-8.0f, 1.0f - 0.0f, 0.0f - 0.0f, 0.0f - 0.0f);
        GlStateManager.translate(-0.9f - 0.0f, 0.2f, 0.0f - 0.0f);
        final float n4 = this.heldStack.getMaxItemUseDuration() - (player.getItemInUseCount() - n + 1.0f);
        final float n5 = n4 / 20.0f;
        float n6 = (n5 * n5 + n5 * 2.0f) / 3.0f;
        if (n6 > 1.0f) {
            n6 = 1.0f;
        }
        if (n6 > 0.1f) {
            final float sin = FastMath.fastSin((n4 - 0.1f) * 1.3f);
            final float n7 = sin * (n6 - 0.1f);
            GlStateManager.translate(n7 * 0.0f, n7 * 0.01f, n7 * 0.0f);
        }
        GlStateManager.translate(n6 * 0.0f, n6 * 0.0f, n6 * 0.1f);
        GlStateManager.scale(1.0f - 0.0f, 1.0f - 0.0f, 1.0f - 0.0f + n6 * 0.2f);
    }
    
    public void renderItem(final Entity2 entity, final ItemStack2 stack, final BodyPart view) {
        final long key = cipherKey ^ (0x69cfc9a8b16e0878L ^ 0x69cfc750543988eaL);
        if (stack != null) {
            final Block blockFromItem = Block.getBlockFromItem(stack.getItem());
            GlStateManager.pushMatrix();
            if (this.armRenderer.isModelVisible(stack)) {
                GlStateManager.scale(2.0f, 2.0f, 2.0f);
                if (this.isTranslucentBlock(blockFromItem)) {
                    GlStateManager.depthMask(false);
                }
            }
            this.armRenderer.renderEntity(stack, entity, view);
            if (this.isTranslucentBlock(blockFromItem)) {
                GlStateManager.depthMask(true);
            }
            GlStateManager.popMatrix();
        }
    }
    
    public void updateEquipProgress() {
        final long key = cipherKey ^ (0xaf33e8feb8e92560L ^ 0xaf339703fbda3b54L);
        this.prevEquipProgress = this.equipProgress;
        final SkinnedPlayer player = this.game.player;
        final ItemStack2 held = player.inventory.getHeldItem();
        boolean changed;
        if (this.heldStack != null && held != null) {
            changed = !this.heldStack.areItemsEqual(held);
        }
        else {
            changed = this.heldStack != null || held != null;
        }
        final float maxStep = 0.4f;
        final float target = changed ? 0.0f : 1.0f;
        this.equipProgress += FastMath.clampFloat(target - this.equipProgress, -0.4f, 0.4f);
        if (this.equipProgress < 0.1f) {
            this.heldStack = held;
            this.slotIndex = player.inventory.currentItem;
        }
    }
    
    public void clearEquipProgress() {
        this.equipProgress = 0.0f;
    }
    
    public void renderWorldOverlay(final float n) {
        final long key = cipherKey ^ (0x1cf026208cd4dc2aL ^ 0x1cf071d4cf84331fL);
        GlStateManager.disableAlpha();
        if (this.game.player.isInsideBlock()) {
            BindingState bindingState = this.game.world.getBlockState(new Vector32(this.game.player));
            final SkinnedPlayer j = this.game.player;
            for (int i = 0; i < 8; ++i) {
                final double n3 = j.posX + ((i >> 0) % 2 - 0.5f) * j.width * 0.8f;
                final double n4 = j.posY + ((i >> 1) % 2 - 0.5f) * 0.1f;
                final double n5 = j.posZ + ((i >> 2) % 2 - 0.5f) * j.width * 0.8f;
                final Vector32 position = new Vector32(n3, n4 + j.getEyeHeight(), n5);
                final BindingState blockState = this.game.world.getBlockState(position);
                if (blockState.getType().isTranslucent()) {
                    bindingState = blockState;
                }
            }
            if (bindingState.getType().getRenderType() != null) {
                this.renderOverlay(n, this.game.getBlockRenderer().getParticleSprite(bindingState));
            }
        }
        if (!this.game.player.isSpectator()) {
            if (this.game.player.isInsideOfMaterial(BlockState2.STATE_16)) {
                this.renderWaterOverlay(n);
            }
            if (this.game.player.isBurning()) {
                this.renderFireOverlay(n);
            }
        }
        GlStateManager.enableAlpha();
    }
    
    private void renderOverlay(final float n, final AnimatedSprite n2) {
        this.game.getTextureManager().register(TextureAtlas.defaultLocation);
        final RenderManager instance = RenderManager.getInstance();
        final VertexBuilder vertexBuilder = instance.getState();
        final float shade = 0.1f;
        GlStateManager.color4f(0.1f, 0.1f, 0.1f, 0.5f);
        GlStateManager.pushMatrix();
        final float minX = -1.0f;
        final float maxX = 1.0f;
        final float minY = -1.0f;
        final float maxY = 1.0f;
        final float depth = -0.5f;
        final float s0 = n2.getLeft();
        final float right = n2.getRight();
        final float s2 = n2.getTop();
        final float bottom = n2.getBottom();
        vertexBuilder.initialize(7, VertexFormats.POSITION_TEX);
        vertexBuilder.putPosition(-1.0, -1.0, -0.5).putScaledTexCoords(right, bottom).nextVertex();
        vertexBuilder.putPosition(1.0, -1.0, -0.5).putScaledTexCoords(s0, bottom).nextVertex();
        vertexBuilder.putPosition(1.0, 1.0, -0.5).putScaledTexCoords(s0, s2).nextVertex();
        vertexBuilder.putPosition(-1.0, 1.0, -0.5).putScaledTexCoords(right, s2).nextVertex();
        instance.renderFrame();
        GlStateManager.popMatrix();
        GlStateManager.color4f(1.0f, 1.0f, 1.0f, 1.0f);
    }
    
    private void renderWaterOverlay(final float n) {
        this.game.getTextureManager().register(HeldItemRenderer3.overlayTexture);
        final RenderManager instance = RenderManager.getInstance();
        final VertexBuilder vertexBuilder = instance.getState();
        final float brightness = this.game.player.getBrightness(n);
        GlStateManager.color4f(brightness, brightness, brightness, 0.5f);
        GlStateManager.enableBlend();
        GlStateManager.blendFunc(770, 771, 1, 0);
        GlStateManager.pushMatrix();
        final float texScale = 4.0f;
        final float minX = -1.0f;
        final float maxX = 1.0f;
        final float minY = -1.0f;
        final float maxY = 1.0f;
        final float depth = -0.5f;
        final float n8 = -this.game.player.rotationYaw / 64.0f;
        final float n9 = this.game.player.rotationPitch / 64.0f;
        vertexBuilder.initialize(7, VertexFormats.POSITION_TEX);
        vertexBuilder.putPosition(-1.0, -1.0, -0.5).putScaledTexCoords(4.0f + n8, 4.0f + n9).nextVertex();
        vertexBuilder.putPosition(1.0, -1.0, -0.5).putScaledTexCoords(0.0f + n8, 4.0f + n9).nextVertex();
        vertexBuilder.putPosition(1.0, 1.0, -0.5).putScaledTexCoords(0.0f + n8, 0.0f + n9).nextVertex();
        vertexBuilder.putPosition(-1.0, 1.0, -0.5).putScaledTexCoords(4.0f + n8, 0.0f + n9).nextVertex();
        instance.renderFrame();
        GlStateManager.popMatrix();
        GlStateManager.color4f(1.0f, 1.0f, 1.0f, 1.0f);
        GlStateManager.disableBlend();
    }
    
    private void renderArmTransform(final MobRenderer renderer) {
        GlStateManager.pushMatrix();
        GlStateManager.rotate(54.0f, 0.0f, 1.0f, 0.0f);
        GlStateManager.rotate(64.0f, 1.0f, 0.0f, 0.0f);
        GlStateManager.rotate(-62.0f, 0.0f, 0.0f, 1.0f);
        GlStateManager.translate(0.25f, -0.85f, 0.75f);
        renderer.renderBody(this.game.player);
        GlStateManager.popMatrix();
    }
    
    private static String bytesToString(final byte[] array) {
        int n = 0;
        final char[] array2 = new char[array.length];
        for (int i = 0; i < array2.length; ++i) {
            int n2;
            if ((n2 = (255 & array[i])) < 192) {
                array2[n++] = (char)n2;
            }
            else if (n2 < 224) {
                array2[n++] = (char)(((char)(n2 & 31) << 6) | (char)(array[++i] & 63));
            }
            else if (i < array2.length - 2) {
                array2[n++] = (char)(((char)(n2 & 15) << 12) | (char)(array[++i] & 63) << 6 | (char)(array[++i] & 63));
            }
        }
        return new String(array2, 0, n);
    }
    
    private static String decryptString(final int id, final long key) {
        try {
            final int n = id ^ (int) (key & (0xaf1d9749ef209bd5L ^ 0xaf1d9749ef20e42aL)) ^ (1748062635 ^ 1748064422);
            if (HeldItemRenderer3.decodedStrings[n] == null) {
                Object[] a;
                try {
                    final Long thread = Thread.currentThread().getId();
                    a = (Object[]) HeldItemRenderer3.cipherCache.get(thread);
                    if (a == null) {
                        a = new Object[] { Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8]) };
                        HeldItemRenderer3.cipherCache.put(thread, a);
                    }
                }
                catch (Exception ex) {
                    throw new RuntimeException("flashy/ie", ex);
                }
                final byte[] array = new byte[8];
                array[0] = (byte)(key >>> 56);
                for (int n3 = 1; n3 < 8; ++n3) {
                    array[n3] = (byte)(key << n3 * 8 >>> 56);
                }
                final DESKeySpec desKeySpec = new DESKeySpec(array);
                final SecretKey secretKey = ((SecretKeyFactory)a[1]).generateSecret(desKeySpec);
                ((Cipher)a[0]).init(2, secretKey, (IvParameterSpec)a[2]);
                final byte[] bytes = HeldItemRenderer3.encryptedStrings[n].getBytes("ISO-8859-1");
                HeldItemRenderer3.decodedStrings[n] = bytesToString(((Cipher)a[0]).doFinal(bytes));
            }
            return HeldItemRenderer3.decodedStrings[n];
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    private boolean isTranslucentBlock(final Block n) {
        final long key = cipherKey ^ (0x10b21448377733ffL ^ 0x10b25bbc14269a1fL);
        return n != null && n.getRenderType() == RenderType.TRANSLUCENT;
    }
    
    private static Object bootstrapString(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String name, final Object[] array) {
        final String decryptString = decryptString(((Integer)array[0]).intValue(), ((Long)array[1]).longValue());
        final MethodHandle constant = MethodHandles.constant((Class)String.class, (Object)decryptString);
        final Class[] parameters = new Class[2];
        parameters[0] = Integer.TYPE;
        parameters[1] = Long.TYPE;
        mutableCallSite.setTarget(MethodHandles.dropArguments(constant, 0, parameters));
        return decryptString;
    }
    
    private static CallSite bootstrapSite(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        final MutableCallSite site = new MutableCallSite(type);
        try {
            final MethodHandle handle = bootstrapHandle1().asCollector(Object[].class, type.parameterCount());
            final Object[] arguments = new Object[3];
            arguments[0] = lookup;
            arguments[1] = site;
            arguments[2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
        }
        catch (Exception e) {
            throw new RuntimeException("flashy/ie" + " : " + name + " : " + type.toString(), e);
        }
        return site;
    }
    
    static {
        try {
            final long key = cipherKey ^ (0x534f14a4c042da5aL ^ 0x534f23d26c599101L);
            cipherCache = new HashMap<>(13);
            final Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int n = 2;
            final SecretKeyFactory instance2 = SecretKeyFactory.getInstance("DES");
            final byte[] array = new byte[8];
            array[0] = (byte)(key >>> 56);
            for (int n2 = 1; n2 < 8; ++n2) {
                array[n2] = (byte)(key << n2 * 8 >>> 56);
            }
            instance.init(n, instance2.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[8]));
            // decrypts the string table, read in two parts
            final String[] array2 = new String[20];
            int n3 = 0;
            String source = "";
            int n4 = "".length();
            int n5 = 16;
            int n6 = -1;
            boolean lastPart = false;
            while (true) {
                final String substring = source.substring(++n6, n6 + n5);
                array2[n3++] = bytesToString(instance.doFinal(substring.getBytes("ISO-8859-1"))).intern();
                if ((n6 += n5) < n4) {
                    n5 = source.charAt(n6);
                    continue;
                }
                if (lastPart) {
                    break;
                }
                lastPart = true;
                source = "";
                n4 = "".length();
                n5 = 16;
                n6 = -1;
            }
            encryptedStrings = array2;
            decodedStrings = new String[20];
            mapBackground = new ResourceLocation(siteString0(912581212 ^ 912561323, 0x10e180f23b33945aL ^ 0x434041679c2a2f2eL ^ key));
            overlayTexture = new ResourceLocation(siteString1(1615434176 ^ 1615437705, 0xaa4ca0acfc3bf4d4L ^ 0xf61d9f4f2e04b71cL ^ key));
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    private static String siteString0(final int id, final long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodHandle bootstrapHandle0() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(HeldItemRenderer3.class, "", bootstrapType0()), null);
            }
            catch (ReflectiveOperationException ex) {
                linked = Linkage.keep(1, null, Linkage.failure(ex));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    private static MethodType bootstrapType0() {
        final Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }
    
    private static MethodType stringSiteType() {
        final Class<?>[] parameters = { Integer.TYPE, Long.TYPE };
        return MethodType.methodType(String.class, parameters);
    }
    
    private static String siteString1(final int id, final long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static String siteString2(final int id, final long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodHandle bootstrapHandle1() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, MethodHandles.lookup().findStatic(HeldItemRenderer3.class, "", bootstrapType2()), null);
            }
            catch (ReflectiveOperationException ex) {
                linked = Linkage.keep(4, null, Linkage.failure(ex));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    private static MethodType bootstrapType2() {
        final Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType(Object.class, parameters);
    }
    
    private static String siteString3(final int id, final long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static String siteString4(final int id, final long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static String siteString5(final int id, final long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static String siteString6(final int id, final long key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static String siteString7(final int id, final long key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static String siteString8(final int id, final long key) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static String siteString9(final int id, final long key) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static String siteString10(final int id, final long key) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static String siteString11(final int id, final long key) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static String siteString12(final int id, final long key) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static String siteString13(final int id, final long key) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static String siteString14(final int id, final long key) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static String siteString15(final int id, final long key) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static String siteString16(final int id, final long key) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static String siteString17(final int id, final long key) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static String siteString18(final int id, final long key) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static String siteString19(final int id, final long key) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    // caches resolved call sites and bootstrap handles, or the error met while resolving them
    private static final class Linkage
    {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(22);
        final Object value;
        final LinkageError error;
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            Linkage linkage = new Linkage(value, error);
            cells.compareAndSet(cell, null, linkage);
            linkage = cells.get(cell);
            return linkage;
        }
        
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[0x78AC7FC6 ^ 0x78AC7FC4])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < (0xAA4764C5 ^ 0xAA4764C7)) {
                    throw new BootstrapMethodError();
                }
                if (methodHandle.type().parameterType(0x770A2699 ^ 0x770A2699) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)array[0xA8BC033F ^ 0xA8BC033D]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }
}
