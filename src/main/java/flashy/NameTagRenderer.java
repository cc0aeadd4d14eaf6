package flashy;

import java.awt.Color;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.opengl.GL11;

public class NameTagRenderer extends LabeledElement
{

    private static final DecimalFormat decimalFormat;
    private static final long key = CachedNode.combine(0xe7f56d573f160d45L ^ 0x683f017123f21ff1L,
            0xacdaa0c41c236174L ^ 0x9700a4b913d7b564L, MethodHandles.lookup().lookupClass())
            .findNext(0x3523c4035245fd72L ^ 0x35230ebcdc2ffae6L);
    private static final Map cache;
    private static final String[] encrypted;
    private static final String[] decrypted;
    public static boolean $assertionsDisabled$;

    BoundedValue model;

    private static Object bootstrapString(MethodHandles.Lookup lookupInstance, MutableCallSite defaultCallSite, String callSiteName, Object[] argsArray) {
        String value = decrypt(((Integer) argsArray[0]).intValue(), ((Long) argsArray[1]).longValue());
        MethodHandle defaultMethodHandle = MethodHandles.dropArguments(MethodHandles.constant(String.class, value), 0, (new Class[] {
                    Integer.TYPE, Long.TYPE
                }));
        defaultCallSite.setTarget(defaultMethodHandle);
        return value;
    }

    public void renderNameTag(Entity2 entity, double x, double y, double z)
    {
        long localKey = key ^ (0x20af0bf2cde42d64L ^ 0x20af0dc5f30061c5L);
        boolean alternate = Flags.check();
        String displayName = entity.getDisplayName().getKind();
        int color;

        if(alternate)
        {
            color = entity.isInvisible() ? 1 : 0;
        }
        else
        {
            if(entity == game.player)
            {
                if($assertionsDisabled$) throw null;
                return;
            }
            if(entity.isInvisible() && game.getOptions().selected.contains(linkedString1((int) ((long) -965675413 ^ -965699183),
                    0xbfa0c48d6fff9eedL ^ 0xbc5128b76f6b6a57L ^ localKey)))
            {
                if($assertionsDisabled$) throw null;
                return;
            }
            if(entity.hidden && !game.getOptions().selected.contains(linkedString2((int) ((long) -586280499 ^ -586263676),
                    0x6b194349acf37bf9L ^ 0x5a08a435428722f7L ^ localKey)))
            {
                if($assertionsDisabled$) throw null;
                return;
            }
            if(entity instanceof Player2 && ((Player2)entity).capabilities.flying)
            {
                if($assertionsDisabled$) throw null;
                displayName = (new StringBuilder()).append(displayName).toString();
            }
            if(entity instanceof Player2 && ((Player2)entity).capabilities.creative)
            {
                if($assertionsDisabled$) throw null;
                displayName = (new StringBuilder(linkedString3((int) ((long) -1118022558 ^ -1118029938),
                        0x93ce2339dcbd4074L ^ 0xdfbe933f899ab8d9L ^ localKey))).append(displayName).toString();
            }
            if(entity.getDistanceTo((Entity) game.player) >= 64.0F)
            {
                if($assertionsDisabled$) throw null;
                displayName = (new StringBuilder()).append(displayName).toString();
            }
            color = getNameColor(entity);
        }

        if(color != -1)
        {
            displayName = StringUtil.removeMatches(displayName);
        }
        double health = entity.getHealth() / 2.0F;
        double healthPercent = 100.0 * (health / (entity.getMaxHealth() / 2.0F));
        String temp;

        if(healthPercent > 75.0)
        {
            temp = "";
        }
        else if(healthPercent > 50.0)
        {
            temp = "";
        }
        else if(healthPercent > 25.0)
        {
            temp = "";
        }
        else
        {
            temp = "";
        }
        String stringColor = decimalFormat.format(Math.floor((health + 0.25D) / 0.5D) * 0.5D);
        String widthFormatted = decimalFormat.format(Math.floor(0.5D) * 0.5D);
        String heightFormatted = decimalFormat.format(Math.floor((entity.getMaxHealth() + 0.25D) / 0.5D) * 0.5D);

        boolean optionSelected = game.getOptions().selected.contains(linkedString4((int) ((long) 1427277276 ^ 1427277521),
                0xa6718ae0e670542fL ^ 0xcaa4c5de508c4c6aL ^ localKey));

        if(alternate)
        {
            if(optionSelected)
            {
                displayName = String.format(linkedString6((int) ((long) -508618338 ^ -508600613),
                        0x5706348676266511L ^ 0x2e0abfccc333b916L ^ localKey), new Object[] {
                            displayName
                        });
            }
        }
        else
        {
            if(!optionSelected)
            {
                if($assertionsDisabled$) throw null;
                displayName = String.format(linkedString5((int) ((long) -126619472 ^ -126631801),
                        0xc69a1178513e628bL ^ 0xda1e41d3eef5c9f5L ^ localKey), new Object[] {
                            displayName, temp, stringColor
                        });
            }
            if(FriendList.contains(entity.getName()))
            {
                displayName = String.format(linkedString6((int) ((long) -508618338 ^ -508600613),
                        0x5706348676266511L ^ 0x2e0abfccc333b916L ^ localKey), new Object[] {
                            displayName
                        });
            }
        }
        float distance = game.player.getDistanceTo((Entity) entity);
        float scaleFactor;

        if(alternate)
        {
            scaleFactor = distance / 5.0F / 2.0F;
        }
        else if(distance / 5.0F <= 2.0F)
        {
            scaleFactor = 2.0F;
        }
        else
        {
            scaleFactor = distance / 5.0F;
        }
        float scale = 0.016666668F * (scaleFactor * 0.7F);
        GlStateManager.pushMatrix();
        DrawBatch.disable();
        GlStateManager.translate(x + 0.0, y + entity.height + 0.4000000059604645, z);
        GL11.glNormal3f(0.0F, 1.0F, 0.0F);

        // The view angles are static fields reached through the render manager.
        if(alternate)
        {
            game.getRenderManager();
            GlStateManager.rotate(RenderManager2.entityPitch, 1.0F, 0.0F, 0.0F);
        }
        else if(game.settings.thirdPersonView == 2)
        {
            if($assertionsDisabled$) throw null;
            game.getRenderManager();
            GlStateManager.rotate(-RenderManager2.entityYaw, 0.0F, 1.0F, 0.0F);
            game.getRenderManager();
            GlStateManager.rotate(RenderManager2.entityPitch, -1.0F, 0.0F, 0.0F);
        }
        else
        {
            game.getRenderManager();
            GlStateManager.rotate(-RenderManager2.entityYaw, 0.0F, 1.0F, 0.0F);
            game.getRenderManager();
            GlStateManager.rotate(RenderManager2.entityPitch, 1.0F, 0.0F, 0.0F);
        }
        GlStateManager.scale(-scale, -scale, scale);
        GlStateManager.disableLighting();
        GlStateManager.depthMask(false);
        GlStateManager.disableDepth();
        GlStateManager.enableBlend();
        GlStateManager.tryBlendFuncSeparate(770, 771, 1, 0);
        RenderManager renderManager = RenderManager.getInstance();
        VertexBuilder vertexBuilder = renderManager.getState();
        int yOffset = 0;
        float fontPosition;

        if(alternate)
        {
            fontPosition = (entity.isSneaking() ? 1 : 0) / -8;
        }
        else
        {
            if(entity.isSneaking())
            {
                if($assertionsDisabled$) throw null;
                yOffset += 4;
            }
            yOffset = (int)(yOffset - distance / 5.0F);

            if(yOffset < -8)
            {
                if($assertionsDisabled$) throw null;
                yOffset = -8;
            }
            GlStateManager.disableTexture2D();
            fontPosition = game.fontRenderer.getStringWidth(displayName) / 2;
        }

        vertexBuilder.begin(7, VertexFormats.POSITION_COLOR);
        vertexBuilder.pos(-fontPosition + 2.0F, -3 + yOffset, 0.0D).color(0.0F, 0.0F, 0.0F, 0.5F).endVertex();
        vertexBuilder.pos(-fontPosition + 2.0F, 9 + yOffset, 0.0D).color(0.0F, 0.0F, 0.0F, 0.5F).endVertex();
        vertexBuilder.pos(fontPosition + 1.0F, 8 + yOffset, 0.0D).color(0.0F, 0.0F, 0.0F, 0.5F).endVertex();
        vertexBuilder.pos(fontPosition + 1.0F, -3 + yOffset, 0.0D).color(0.0F, 0.0F, 0.0F, ((Double) model.getValue()).floatValue()).endVertex();
        renderManager.renderFrame();
        GlStateManager.enableTexture2D();
        game.fontRenderer.drawString(displayName, -fontPosition, yOffset - 1, getNameColor(entity));
        GlStateManager.enableDepth();
        GlStateManager.depthMask(true);
        GlStateManager.enableLighting();
        GlStateManager.disableBlend();
        GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
        DrawBatch.enable();
        GlStateManager.popMatrix();
    }

    private boolean isValidTarget(Entity entity)
    {
        long localKey = key ^ (0xf603c5c0d91a8c6fL ^ 0xf603a5448d1bfc16L);

        if(entity == null || entity == game.player)
        {
            return false;
        }
        if($assertionsDisabled$) throw null;
        return true;
    }

    public NameTagRenderer()
    {
        super(linkedString7((int) ((long) -2140948247 ^ -2140948665),
                        0x9270aca20b71346cL ^ 0xdd39a3b4a91e14edL ^ (key ^ (0xf2d16b477ea3bf70L ^ 0xf2d1339dca3847b4L))),
                linkedString8((int) ((long) 1886604502 ^ 1886605875),
                        0xe073bbafcafdac1bL ^ 0xa93d66515ecd9dd8L ^ (key ^ (0xf2d16b477ea3bf70L ^ 0xf2d1339dca3847b4L))),
                Category.RENDER);
        long localKey = key ^ (0xf2d16b477ea3bf70L ^ 0xf2d1339dca3847b4L);
        model = new BoundedValue(linkedString9((int) ((long) 1575638684 ^ 1575634672), 0x428931cd6a249effL ^ 0x715967118909a1b0L ^ localKey),
                linkedString10((int) ((long) -1017105028 ^ -1017102942), 0x85051715bf214796L ^ 0x832a9bdb1c3ae069L ^ localKey),
                null, 0.3, 0.1, 1.0, 0.1, null);
        registerEntries(new Setting[] {
                    model
                });
    }

    @Override
    public void refreshTextWidth() { }

    @Override
    public void refreshDisplayWidth() { }

    @MemberMarker
    public void setLighting(Link event)
    {
        event.setCancelled(true);
    }

    private static String decodeBytes(byte bytes[])
    {
        int out = 0;
        int length = bytes.length;
        char chars[] = new char[length];
        int in = 0;

        while(in < length)
        {
            int bits = 0xff & bytes[in];

            if(bits < 0xc0)
            {
                chars[out++] = (char)bits;
                if($assertionsDisabled$) throw null;
            }
            else
            if(bits < 0xe0)
            {
                char r1 = (char)(bits & 0x1f);
                r1 <<= 6;
                in++;
                r1 |= (char)(bytes[in] & 0x3f);
                chars[out++] = r1;
                if($assertionsDisabled$) throw null;
            }
            else
            if(in < length - 2)
            {
                char r1 = (char)(bits & 0xf);
                r1 <<= 12;
                in++;
                r1 |= (char)((bytes[in] & 0x3f) << 6);
                in++;
                r1 |= (char)(bytes[in] & 0x3f);
                chars[out++] = r1;
            }
            in++;
            if($assertionsDisabled$) throw null;
        }

        return new String(chars, 0, out);
    }

    private static FlashyException unwrap(FlashyException flashyexception)
    {
        return flashyexception;
    }

    public int getNameColor(Entity2 entity)
    {
        long localKey = key ^ (0x93a656f0446e8b9L ^ 0x93a25bac1403485L);
        int color = -1;

        if(entity instanceof Player2 && FriendList.contains(entity.getName()))
        {
            if($assertionsDisabled$) throw null;
            color = Color.CYAN.getRGB();
            if($assertionsDisabled$) throw null;
            return color;
        }

        if(entity.isOnSameTeam(game.player))
        {
            color = (int) ((long) -1704104506 ^ -1704132177);
            if($assertionsDisabled$) throw null;
        }
        else
        if(entity.isSneaking())
        {
            color = (int) ((long) 938931273 ^ 931174432);
            if($assertionsDisabled$) throw null;
        }
        else
        {
            if(!entity.isLiving())
            {
                return color;
            }
            game.getOptions().selected.contains(linkedString11((int) ((long) 805412809 ^ 805412036),
                    0x98770cd0ec10cb88L ^ 0xf4a2050ca10e4350L ^ localKey));
            if($assertionsDisabled$) throw null;
        }
        return color;
    }

    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String callSiteName, MethodType callSiteType)
    {
        MutableCallSite callSite = new MutableCallSite(callSiteType);

        try
        {
            MethodHandle nativeBootstrap = stringBootstrap().asCollector(Object[].class, callSiteType.parameterCount());
            MethodHandle boundBootstrap = MethodHandles.insertArguments(nativeBootstrap, 0, new Object[] {
                        lookup, callSite, callSiteName
                    });
            callSite.setTarget(MethodHandles.explicitCastArguments(boundBootstrap, callSiteType));
        }
        catch(Exception exception)
        {
            throw new RuntimeException((new StringBuilder()).append("flashy/Ib").append(" : ").append(callSiteName).append(" : ").append(callSiteType.toString()).toString(), exception);
        }

        if($assertionsDisabled$) throw null;
        return callSite;
    }

    public double lerp(double a, double b, double progress)
    {
        return a + (b - a) * progress;
    }

    @MemberMarker
    public void renderEntities(FloatBox event)
    {
        long localKey = key ^ (0xd41a98d6f55b0eb6L ^ 0xd41aefc0e33d8978L);

        if(!GameClient2.isReady())
        {
            return;
        }
        Iterator iterator = game.world.loadedEntities.iterator();
        if($assertionsDisabled$) throw null;

        while(iterator.hasNext())
        {
            Object next = iterator.next();

            if(next instanceof Player2)
            {
                Player2 entityPlayer = (Player2)next;

                if(!isValidTarget((Entity)entityPlayer))
                {
                    if($assertionsDisabled$) throw null;
                    continue;
                }
                float partialTicks = event.getValue();
                double interpolatedX = entityPlayer.lastTickPosX + (entityPlayer.posX - entityPlayer.lastTickPosX) * partialTicks;
                game.getRenderManager();
                double renderX = interpolatedX - RenderManager2.renderPosX;
                double interpolatedY = entityPlayer.lastTickPosY + (entityPlayer.posY - entityPlayer.lastTickPosY) * partialTicks;
                game.getRenderManager();
                double renderY = interpolatedY - RenderManager2.renderPosY;
                double interpolatedZ = entityPlayer.lastTickPosZ + (entityPlayer.posZ - entityPlayer.lastTickPosZ) * partialTicks;
                game.getRenderManager();
                renderNameTag(entityPlayer, renderX, renderY, interpolatedZ - RenderManager2.renderPosZ);
            }
        }
    }

    // Decrypts a string constant with a DES key taken from the call's seed and caches it.
    private static String decrypt(int encryptedStart, long key)
    {
        try
        {
            int id = encryptedStart ^ (int)(key & 0x7fffL) ^ (int) ((long) -1905002569 ^ -1905023634);

            if(decrypted[id] == null)
            {
                Object[] cached;

                try
                {
                    Long threadId = Thread.currentThread().getId();
                    cached = (Object[])cache.get(threadId);

                    if(cached == null)
                    {
                        cached = new Object[3];
                        cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[1] = SecretKeyFactory.getInstance("DES");
                        cached[2] = new IvParameterSpec(new byte[8]);
                        cache.put(threadId, cached);
                    }
                }
                catch(Exception e)
                {
                    throw new RuntimeException("flashy/Ib", e);
                }
                byte keyBytes[] = new byte[8];
                keyBytes[0] = (byte)(int)(key >>> 56);

                for(int j = 1; j < 8; j++)
                {
                    keyBytes[j] = (byte)(int)(key << j * 8 >>> 56);
                    if($assertionsDisabled$) throw null;
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey sk = ((SecretKeyFactory)cached[1]).generateSecret(spec);
                ((Cipher)cached[0]).init(2, sk, (IvParameterSpec)cached[2]);
                byte message[] = encrypted[id].getBytes("ISO-8859-1");
                decrypted[id] = decodeBytes(((Cipher)cached[0]).doFinal(message));
            }
            return decrypted[id];
        }
        catch(Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    private static String linkedString0(int index, long seed)
    {
        Linkage linkage = Linkage.cells.get(0);

        if(linkage == null)
        {
            try
            {
                linkage = Linkage.keep(0, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch(LinkageError expectedException)
            {
                linkage = Linkage.keep(0, null, expectedException);
            }
        }

        try
        {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, seed);
        }
        catch(Throwable throwable)
        {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodHandle callSiteBootstrap()
    {
        Linkage linkage = Linkage.cells.get(1);

        if(linkage == null)
        {
            try
            {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(NameTagRenderer.class, "", callSiteBootstrapType()), null);
            }
            catch(ReflectiveOperationException expectedException)
            {
                linkage = Linkage.keep(1, null, Linkage.failure(expectedException));
            }
            catch(LinkageError expectedException)
            {
                linkage = Linkage.keep(1, null, expectedException);
            }
        }
        return (MethodHandle)linkage.get();
    }

    private static MethodType callSiteBootstrapType()
    {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType decryptType()
    {
        return MethodType.methodType(String.class, int.class, long.class);
    }

    private static String linkedString1(int index, long seed)
    {
        Linkage linkage = Linkage.cells.get(2);

        if(linkage == null)
        {
            try
            {
                linkage = Linkage.keep(2, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch(LinkageError expectedException)
            {
                linkage = Linkage.keep(2, null, expectedException);
            }
        }

        try
        {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, seed);
        }
        catch(Throwable throwable)
        {
            throw Linkage.pass(throwable);
        }
    }

    private static String linkedString2(int index, long seed)
    {
        Linkage linkage = Linkage.cells.get(3);

        if(linkage == null)
        {
            try
            {
                linkage = Linkage.keep(3, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch(LinkageError expectedException)
            {
                linkage = Linkage.keep(3, null, expectedException);
            }
        }

        try
        {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, seed);
        }
        catch(Throwable throwable)
        {
            throw Linkage.pass(throwable);
        }
    }

    private static String linkedString3(int index, long seed)
    {
        Linkage linkage = Linkage.cells.get(4);

        if(linkage == null)
        {
            try
            {
                linkage = Linkage.keep(4, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch(LinkageError expectedException)
            {
                linkage = Linkage.keep(4, null, expectedException);
            }
        }

        try
        {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, seed);
        }
        catch(Throwable throwable)
        {
            throw Linkage.pass(throwable);
        }
    }

    private static String linkedString4(int index, long seed)
    {
        Linkage linkage = Linkage.cells.get(5);

        if(linkage == null)
        {
            try
            {
                linkage = Linkage.keep(5, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch(LinkageError expectedException)
            {
                linkage = Linkage.keep(5, null, expectedException);
            }
        }

        try
        {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, seed);
        }
        catch(Throwable throwable)
        {
            throw Linkage.pass(throwable);
        }
    }

    private static String linkedString5(int index, long seed)
    {
        Linkage linkage = Linkage.cells.get(6);

        if(linkage == null)
        {
            try
            {
                linkage = Linkage.keep(6, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch(LinkageError expectedException)
            {
                linkage = Linkage.keep(6, null, expectedException);
            }
        }

        try
        {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, seed);
        }
        catch(Throwable throwable)
        {
            throw Linkage.pass(throwable);
        }
    }

    private static String linkedString6(int index, long seed)
    {
        Linkage linkage = Linkage.cells.get(7);

        if(linkage == null)
        {
            try
            {
                linkage = Linkage.keep(7, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch(LinkageError expectedException)
            {
                linkage = Linkage.keep(7, null, expectedException);
            }
        }

        try
        {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, seed);
        }
        catch(Throwable throwable)
        {
            throw Linkage.pass(throwable);
        }
    }

    private static String linkedString7(int index, long seed)
    {
        Linkage linkage = Linkage.cells.get(8);

        if(linkage == null)
        {
            try
            {
                linkage = Linkage.keep(8, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch(LinkageError expectedException)
            {
                linkage = Linkage.keep(8, null, expectedException);
            }
        }

        try
        {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, seed);
        }
        catch(Throwable throwable)
        {
            throw Linkage.pass(throwable);
        }
    }

    private static String linkedString8(int index, long seed)
    {
        Linkage linkage = Linkage.cells.get(9);

        if(linkage == null)
        {
            try
            {
                linkage = Linkage.keep(9, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch(LinkageError expectedException)
            {
                linkage = Linkage.keep(9, null, expectedException);
            }
        }

        try
        {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, seed);
        }
        catch(Throwable throwable)
        {
            throw Linkage.pass(throwable);
        }
    }

    private static String linkedString9(int index, long seed)
    {
        Linkage linkage = Linkage.cells.get(10);

        if(linkage == null)
        {
            try
            {
                linkage = Linkage.keep(10, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch(LinkageError expectedException)
            {
                linkage = Linkage.keep(10, null, expectedException);
            }
        }

        try
        {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, seed);
        }
        catch(Throwable throwable)
        {
            throw Linkage.pass(throwable);
        }
    }

    private static String linkedString10(int index, long seed)
    {
        Linkage linkage = Linkage.cells.get(11);

        if(linkage == null)
        {
            try
            {
                linkage = Linkage.keep(11, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch(LinkageError expectedException)
            {
                linkage = Linkage.keep(11, null, expectedException);
            }
        }

        try
        {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, seed);
        }
        catch(Throwable throwable)
        {
            throw Linkage.pass(throwable);
        }
    }

    private static String linkedString11(int index, long seed)
    {
        Linkage linkage = Linkage.cells.get(12);

        if(linkage == null)
        {
            try
            {
                linkage = Linkage.keep(12, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch(LinkageError expectedException)
            {
                linkage = Linkage.keep(12, null, expectedException);
            }
        }

        try
        {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, seed);
        }
        catch(Throwable throwable)
        {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodHandle stringBootstrap()
    {
        Linkage linkage = Linkage.cells.get(13);

        if(linkage == null)
        {
            try
            {
                linkage = Linkage.keep(13, MethodHandles.lookup().findStatic(NameTagRenderer.class, "", stringBootstrapType()), null);
            }
            catch(ReflectiveOperationException expectedException)
            {
                linkage = Linkage.keep(13, null, Linkage.failure(expectedException));
            }
            catch(LinkageError expectedException)
            {
                linkage = Linkage.keep(13, null, expectedException);
            }
        }
        return (MethodHandle)linkage.get();
    }

    private static MethodType stringBootstrapType()
    {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
    }

    static 
    {
        try
        {
            long localKey = key ^ (0x9cfe2ca28f712589L ^ 0x9cfe2551cb8e7588L);
            cache = new HashMap(13);
            Cipher de = Cipher.getInstance("DES/CBC/PKCS5Padding");

            int mode = 2;
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            byte keyBytes[] = new byte[8];
            keyBytes[0] = (byte)(int)(localKey >>> 56);

            for(int j = 1; j < 8; j++)
            {
                keyBytes[j] = (byte)(int)(localKey << j * 8 >>> 56);
                if($assertionsDisabled$) throw null;
            }
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey sk = skf.generateSecret(spec);
            de.init(mode, sk, new IvParameterSpec(new byte[8]));
            String decryptedStrings[] = new String[11];
            int count = 0;
            String data = "";
            int dataLength = "".length();
            int chunkLength = 16;
            int position = -1;

            // The packed data holds length-prefixed chunks, each decrypted in turn.
            decode:
            while(true)
            {
                position++;
                String message = data.substring(position, position + chunkLength);
                int stage = -1;
                if($assertionsDisabled$) throw null;

                do
                {
                    String decodedMessage = decodeBytes(de.doFinal(message.getBytes("ISO-8859-1"))).intern();

                    switch(stage)
                    {
                    case 0:
                        decryptedStrings[count++] = decodedMessage;
                        if((position += chunkLength) < dataLength)
                        {
                            chunkLength = data.charAt(position);
                            if($assertionsDisabled$) throw null;
                            break;
                        }
                        break decode;

                    default:
                        decryptedStrings[count++] = decodedMessage;
                        if((position += chunkLength) < dataLength)
                        {
                            chunkLength = data.charAt(position);
                            if($assertionsDisabled$) throw null;
                            continue decode;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = 32;
                        position = -1;
                        break;
                    }

                    position++;
                    message = data.substring(position, position + chunkLength);
                    stage = 0;
                }
                while(!$assertionsDisabled$);
                throw null;
            }

            encrypted = decryptedStrings;
            decrypted = new String[11];
            if($assertionsDisabled$) throw null;
            decimalFormat = new DecimalFormat(linkedString0((int) ((long) 927216751 ^ 927225837), 0x6345dff96d2f91f5L ^ 0x2fdc59f3b3237592L ^ localKey));
        }
        catch(Throwable ex)
        {
            throw rethrow(ex);
        }
    }

    private static final class Linkage
    {

        static Linkage keep(int slot, Object value, LinkageError error)
        {
            cells.compareAndSet(slot, null, new Linkage(value, error));
            return cells.get(slot);
        }

        Object get()
        {
            if(error != null)
            {
                throw error;
            } else
            {
                return value;
            }
        }

        static Object site(MethodHandle bootstrap, Object... arguments)
        {
            try
            {
                Object result = bootstrap.invokeWithArguments(arguments);
                if(!(result instanceof CallSite))
                {
                    throw new ClassCastException();
                }
                if(!((CallSite)result).getTarget().type().equals(arguments[2]))
                {
                    throw new WrongMethodTypeException();
                } else
                {
                    return result;
                }
            }
            catch(Error error)
            {
                throw error;
            }
            catch(Throwable throwable)
            {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments)
        {
            try
            {
                if(bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class)
                {
                    return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                } else
                {
                    throw new BootstrapMethodError();
                }
            }
            catch(Error error)
            {
                throw error;
            }
            catch(Throwable throwable)
            {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflectiveException)
        {
            if(reflectiveException.getCause() instanceof LinkageError)
            {
                return (LinkageError)reflectiveException.getCause();
            }
            LinkageError linkageException = new IncompatibleClassChangeError(reflectiveException.getMessage());
            if(reflectiveException instanceof IllegalAccessException)
            {
                linkageException = new IllegalAccessError(reflectiveException.getMessage());
            }
            if(reflectiveException instanceof NoSuchMethodException)
            {
                linkageException = new NoSuchMethodError(reflectiveException.getMessage());
            }
            if(reflectiveException instanceof NoSuchFieldException)
            {
                linkageException = new NoSuchFieldError(reflectiveException.getMessage());
            }
            linkageException.initCause(reflectiveException.getCause() == null ? reflectiveException : reflectiveException.getCause());
            return linkageException;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable)
            throws T
        {
            throw (T) throwable;
        }

        Linkage(Object value, LinkageError error)
        {
            this.value = value;
            this.error = error;
        }

        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(14);
        final Object value;
        final LinkageError error;
    }


}
