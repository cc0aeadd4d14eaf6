package flashy;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.util.glu.Project;

public class BookPreviewRenderer extends AbstractContainerScreen
{
    private static final QuadrupedModel bookModel;
    private SeededPlanner container2;
    private final Context owner;
    private final Container bookData;

    private static final ResourceLocation bookTexture;
    private static final ResourceLocation coverTexture;

    public BookPreviewRenderer(Context owner, World world, Container recipe)
    {
        super(new SeededPlanner(owner, world));
        this.owner = owner;
        container2 = (SeededPlanner)container;
        this.bookData = recipe;
    }



    @Override
    protected void drawForegroundLayer(final int mouseX, final int mouseY)
    {
        FontRenderer2.drawString(bookData.createCursor().getName(), 12, 5, 4210752);
        FontRenderer2.drawString(owner.getDisplayName().getName(), 8, height - 96 + 2, 4210752);
    }

    private static final long seed = CachedNode.combine(0xad73e22b39bdd053L ^ 0x688be6f815164644L, 0xc48ac3aa25d1f001L ^ 0xdedd803991f156ebL, MethodHandles.lookup().lookupClass()).derive(0xe75b1dd0d94ebbdL ^ 0xe75f9ce0a537237L);
    private static final String[] decodedStrings;
    private static final String[] encodedStrings;
    private static final Map threadArgsCache;
    static 
    {
        try
        {
            final long _key_ = seed ^ (0xbd510062bf81dd0aL ^ 0xbd512720c2946571L);
            threadArgsCache = new HashMap(13);
            final Cipher _c_ = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int _mode_ = Cipher.DECRYPT_MODE;
            final SecretKeyFactory _kf_ = SecretKeyFactory.getInstance("DES");
            final byte[] _keyBytes_ = new byte[8];
            _keyBytes_[0] = (byte)(_key_ >>> 56);

            for (int $i = 1; $i < 8; $i++)
            {
                _keyBytes_[$i] = (byte)(_key_ << ($i * 8) >>> 56);
            }

            _c_.init(_mode_, _kf_.generateSecret(new DESKeySpec(_keyBytes_)), new IvParameterSpec(new byte[8]));
            final String[] strings = new String[8];
            int index = 0;
            String raw = "";
            int length = "".length();
            int span = 56;
            int cursor = -1;
            // Each packed table holds length-prefixed encrypted entries; the first lane reads the first table, lane 0 the second.
            outer:
            while (true)
            {
                cursor++;
                String blob = raw.substring(cursor, cursor + span);
                int lane = -1;
                while (true)
                {
                    final String text = decodeBytes(_c_.doFinal(blob.getBytes(StandardCharsets.ISO_8859_1))).intern();
                    switch (lane)
                    {
                        case 0:
                            strings[index++] = text;
                            if ((cursor += span) < length)
                            {
                                span = raw.charAt(cursor);
                                break;
                            }
                            break outer;
                        default:
                            strings[index++] = text;
                            if ((cursor += span) < length)
                            {
                                span = raw.charAt(cursor);
                                continue outer;
                            }
                            raw = "";
                            length = "".length();
                            span = 56;
                            cursor = -1;
                            break;
                    }
                    cursor++;
                    blob = raw.substring(cursor, cursor + span);
                    lane = 0;
                }
            }
            encodedStrings = strings;
            decodedStrings = new String[8];
            bookTexture = new ResourceLocation(site0(28795, 0xe85e50d6682c8a7bL ^ 0xeb400a6245d320a5L ^ _key_));
            coverTexture = new ResourceLocation(site1(15601, 0xdee5f77eef409c62L ^ 0xd300c7b48320fa30L ^ _key_));
            bookModel = new QuadrupedModel();
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    @Override
    public void update()
    {
        super.update();
        this.distributeDraggedStacks();
    }
    

    ItemStack2 lastState;
    public float targetAngle;
    public float rotation;
    public float rotationVelocity;
    public int ticksElapsed;
    public float openAmount;
    public float prevRotation;
    public float prevOpenAmount;
    private Random random = new Random();
    
    public void distributeDraggedStacks()
    {
            final ItemStack2 stack = this.container.getSegment(0).peek();
            if (!ItemStack2.areEqual(stack, this.lastState))
            {
                this.lastState = stack;
                do
                {
                    this.targetAngle += (float)(this.random.nextInt(4) - this.random.nextInt(4));
                }
                while (!(this.rotation > this.targetAngle + 1.0f) && !(this.rotation < this.targetAngle - 1.0f));
            }
            this.ticksElapsed += 1;
            this.prevRotation = this.rotation;
            this.prevOpenAmount = this.openAmount;
            boolean flag = false;

            for (int i = 0; i < 3; i++)
            {
                if (container2.counts[i] != 0)
                {
                    flag = true;
                }
            }

            if (flag)
            {
                this.openAmount += 0.2f;
            }
            else
            {
                this.openAmount -= 0.2f;
            }

            this.openAmount = FastMath.clampFloat(this.openAmount, 0.0f, 1.0f);
            final float f = (this.targetAngle - this.rotation) * 0.4f;
            final float f2 = 0.2f;
            float f3 = FastMath.clampFloat(f, -f2, f2);
            this.rotationVelocity += (f3 - this.rotationVelocity) * 0.9f;
            this.rotation += this.rotationVelocity;

        
    }

    @Override
    protected void drawBackground(final float partialTicks, final int mouseX, final int mouseY)
    {
        GlStateManager.color(1.0f, 1.0f, 1.0f, 1.0f);
        client.getTextureManager().register(bookTexture);
        final int i = (this.screenWidth - width) / 2;
        final int j = (this.screenHeight - height) / 2;
        drawTexturedRect(i, j, 0, 0, width, height);
        GlStateManager.pushMatrix();
        GlStateManager.matrixMode(5889);
        GlStateManager.pushMatrix();
        GlStateManager.loadIdentity();
        final ScaleFactors scaleFactors = new ScaleFactors(client);
        GlStateManager.viewport((ScaleFactors.getBaseX() - 320) / 2 * scaleFactors.getDivisor(), (ScaleFactors.getBaseY() - 240) / 2 * scaleFactors.getDivisor(), 320 * scaleFactors.getDivisor(), 240 * scaleFactors.getDivisor());
        GlStateManager.translate(-0.34f, 0.23f, 0.0f);
        Project.gluPerspective(90.0f, 1.3333334f, 9.0f, 80.0f);
        GlStateManager.matrixMode(5888);
        GlStateManager.loadIdentity();
        DrawBatch.enable();
        GlStateManager.translate(0.0f, 3.3f, -16.0f);
        GlStateManager.scale(1.0f, 1.0f, 1.0f);
        final float f3 = 5.0f;
        GlStateManager.scale(f3, f3, f3);
        GlStateManager.rotate(180.0f, 0.0f, 0.0f, 1.0f);
        client.getTextureManager().register(coverTexture);
        GlStateManager.rotate(20.0f, 1.0f, 0.0f, 0.0f);
        final float f4 = this.prevOpenAmount + (this.openAmount - this.prevOpenAmount) * partialTicks;
        GlStateManager.translate((1.0f - f4) * 0.2F, (1.0f - f4) * 0.1F, (1.0f - f4) * 0.25F);
        GlStateManager.rotate(-(1.0f - f4) * 90.0f - 90.0f, 0.0f, 1.0f, 0.0f);
        GlStateManager.rotate(180.0f, 1.0f, 0.0f, 0.0f);
        float f5 = this.prevRotation + (this.rotation - this.prevRotation) * partialTicks + 0.25F;
        float f6 = this.prevRotation + (this.rotation - this.prevRotation) * partialTicks + 0.75F;
        f5 = (f5 - FastMath.floorDouble((double) f5)) * 1.6F - 0.3F;
        f6 = (f6 - FastMath.floorDouble((double) f6)) * 1.6F - 0.3F;

        if (f5 < 0.0F)
        {
            f5 = 0.0F;
        }

        if (f6 < 0.0F)
        {
            f6 = 0.0F;
        }

        if (f5 > 1.0F)
        {
            f5 = 1.0F;
        }

        if (f6 > 1.0F)
        {
            f6 = 1.0F;
        }

        GlStateManager.enableRescaleNormal();
        BookPreviewRenderer.bookModel.animate(null, 0.0F, f5, f6, f4, 0.0F, 0.0625F);
        GlStateManager.disableRescaleNormal();
        DrawBatch.disable();
        GlStateManager.matrixMode(5889);
        GlStateManager.viewport(0, 0, client.displayWidth, client.displayHeight);
        GlStateManager.popMatrix();
        GlStateManager.matrixMode(5888);
        GlStateManager.popMatrix();
        DrawBatch.disable();
        GlStateManager.color(1.0f, 1.0f, 1.0f, 1.0f);
        PhraseGenerator.getInstance().setSeed(container2.seed);
        final int drawStart = container2.getCount();
        for (int k = 0; k < 3; ++k)
        {
            int i3 = i + 60;
            int k2 = i3 + 20;
            int l2 = 86;
            String s1 = PhraseGenerator.getInstance().nextPhrase();
            zLevel = 0.0F;
            client.getTextureManager().register(bookTexture);
            final int level = container2.counts[k];
                GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);

                if (level == 0)
                {
                    this.drawTexturedRect(i3, j + 14 + 19 * k, 0, 185, 108, 19);
                }
                else
                {
                    String s2 = "" + level;
                    FontRenderer fontrenderer1 = client.glyphFontRenderer;
                    int j3 = 6839882;

                    if ((drawStart < k + 1 || client.player.experienceLevel < level) && !client.player.capabilities.isCreativeMode)
                    {
                        drawTexturedRect(i3, j + 14 + 19 * k, 0, 185, 108, 19);
                        drawTexturedRect(i3 + 1, j + 15 + 19 * k, 16 * k, 239, 16, 16);
                        fontrenderer1.drawSplitString(s1, k2, j + 16 + 19 * k, l2, (j3 & 16711422) >> 1);
                        j3 = 4226832;
                    }
                    else
                    {
                        int hoverX = mouseX - (i + 60);
                        int hoverY = mouseY - (j + 14 + 19 * k);

                        if (hoverX >= 0 && hoverY >= 0 && hoverX < 108 && hoverY < 19)
                        {
                            drawTexturedRect(i3, j + 14 + 19 * k, 0, 204, 108, 19);
                            j3 = 16777088;
                        }
                        else
                        {
                            drawTexturedRect(i3, j + 14 + 19 * k, 0, 166, 108, 19);
                        }

                        drawTexturedRect(i3 + 1, j + 15 + 19 * k, 16 * k, 223, 16, 16);
                        fontrenderer1.drawSplitString(s1, k2, j + 16 + 19 * k, l2, j3);
                        j3 = 8453920;
                    }

                    FontRenderer fontrenderer = client.fontRenderer;
                    fontrenderer.drawStringWithShadow(s2, (float)(k2 + 86 - fontrenderer.getStringWidth(s2)), (float)(j + 16 + 19 * k + 7), j3);
                }
        }
    }



    @Override
    protected void mouseClicked(final int i, final int j, final int k) throws IOException
    {
        super.mouseClicked(i,j,k);
        final int i2 = (this.screenWidth - width) / 2;
        final int j2 = (this.screenHeight - height) / 2;

        for (int k2 = 0; k2 < 3; ++k2)
        {
            final int l2 = i - (i2 + 60);
            final int i3 = j - (j2 + 14 + 19 * k2);

            if (l2 >= 0 && i3 >= 0 && l2 < 108 && i3 < 19 && container2.enchantItem(client.player, k2))
            {
                client.playerController.sendSlotClick(container2.depth, k2);
            }
        }
    }

    @Override
    public void drawScreen(final int i, final int j, final float f)
    {
        final long key = seed ^ (0x59e65a562eb40a1dL ^ 0x59e629332297c006L);
        super.drawScreen(i,j,f);
        final boolean flag = client.player.capabilities.isCreativeMode;
        final int k = container2.getCount();

        for (int j3 = 0; j3 < 3; ++j3)
        {
            final int i2 = container2.counts[j3];
            final int recipe = container2.states[j3];
            final int l2 = j3 + 1;

            if (isMouseInside(60, 14 + 19 * j3, 108, 17, i, j) && i2 > 0 && recipe >= 0)
            {
                final List list = Lists.newArrayList();

                if (recipe >= 0 && Config3.byId(recipe & 255) != null)
                {
                    final String skill = Config3.byId(recipe & 255).describeAt((recipe & 65280) >> 8);
                    list.add(Alignment.WHITE.toString() + Alignment.ITALIC.toString() + StringFormatter.format(site2(21632, 0xa813cd29923e9f39L ^ 0x93f96be38b5e6379L ^ key), new Object[]{skill}));
                }

                if (!flag)
                {
                    if (recipe >= 0)
                    {
                        list.add("");
                    }

                    if (client.player.experienceLevel < i2)
                    {
                        list.add(new StringBuilder(String.valueOf(Alignment.RED.toString())).append(site3(10645, 0x6c0175cd4fe78b8dL ^ 0x565786fc87008adaL ^ key)).append(container2.counts[j3]).toString());
                    }
                    else
                    {
                        String s3 = "";

                        if (l2 == 1)
                        {
                            s3 = StringFormatter.format(site4(10757, 0xaee5a8fd0996bd6cL ^ 0xf54eddfb2d30bfafL ^ key), new Object[0]);
                        }
                        else
                        {
                            s3 = StringFormatter.format(site5(14703, 0xd76242303c83179eL ^ 0xd829fe006bb38630L ^ key), new Object[]{l2});
                        }

                        if (k >= l2)
                        {
                            list.add(new StringBuilder(String.valueOf(Alignment.GRAY.toString())).append(s3).toString());
                        }
                        else
                        {
                            list.add(new StringBuilder(String.valueOf(Alignment.RED.toString())).append(s3).toString());
                        }

                        if (l2 == 1)
                        {
                            s3 = StringFormatter.format(site6(12550, 0xa88787869d0fb190L ^ 0xeab0ebebafdea852L ^ key), new Object[0]);
                        }
                        else
                        {
                            s3 = StringFormatter.format(site7(13683, 0xc221816e68dd6f9cL ^ 0xd279bc524c22f228L ^ key), new Object[]{l2});
                        }

                        list.add(new StringBuilder(String.valueOf(Alignment.GRAY.toString())).append(s3).toString());
                    }
                }

                this.drawHoverTooltip(list, i, j);
                break;
            }
        }
    }



    private static MethodHandle bootstrapHandle() {
        SiteCache linked = SiteCache.cache.get(1);
        if (linked == null) {
            try {
                linked = SiteCache.getOrResolve(1, MethodHandles.lookup().findStatic(BookPreviewRenderer.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = SiteCache.getOrResolve(1, null, SiteCache.failure(error));
            }
            catch (LinkageError error) {
                linked = SiteCache.getOrResolve(1, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }

    private static MethodHandle stringBootstrapHandle() {
        SiteCache linked = SiteCache.cache.get(3);
        if (linked == null) {
            try {
                linked = SiteCache.getOrResolve(3, MethodHandles.lookup().findStatic(BookPreviewRenderer.class, "", stringBootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = SiteCache.getOrResolve(3, null, SiteCache.failure(error));
            }
            catch (LinkageError error) {
                linked = SiteCache.getOrResolve(3, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType siteType() {
        Class<?>[] parameters = { int.class, long.class };
        return MethodType.methodType(String.class, parameters);
    }

    private static MethodType stringBootstrapType() {
        Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType(Object.class, parameters);
    }

    private static String decodeString(final int index, final long key) {
        try {
            final int cacheIndex = index ^ (int)(key & 0x7FFFL) ^ 15156;
            if (decodedStrings[cacheIndex] == null) {
                Object[] args;
                try {
                    final Long tid = Thread.currentThread().getId();
                    args = (Object[])threadArgsCache.get((Object)tid);
                    if (args == null) {
                        args = new Object[] {
                            Cipher.getInstance("DES/CBC/PKCS5Padding"),
                            SecretKeyFactory.getInstance("DES"),
                            new IvParameterSpec(new byte[8])
                        };
                        threadArgsCache.put((Object)tid, (Object)args);
                    }
                }
                catch (Exception e) {
                    throw new RuntimeException("flashy/dY", e);
                }
                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)(key >>> 56);
                for (int i = 1; i < 8; ++i) {
                    keyBytes[i] = (byte)((key << i * 8) >>> 56);
                }
                final SecretKey secretKey = ((SecretKeyFactory)args[1]).generateSecret(new DESKeySpec(keyBytes));
                ((Cipher)args[0]).init(2, secretKey, (IvParameterSpec)args[2]);
                final byte[] enc = encodedStrings[cacheIndex].getBytes(StandardCharsets.ISO_8859_1);
                final byte[] dec = ((Cipher)args[0]).doFinal(enc);
                decodedStrings[cacheIndex] = decodeBytes(dec);
            }
            return decodedStrings[cacheIndex];
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static String site4(final int n, final long n2) {
        SiteCache linked = SiteCache.cache.get(6);
        if (linked == null) {
            try {
                linked = SiteCache.getOrResolve(6, SiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = SiteCache.getOrResolve(6, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable thrown) {
            throw SiteCache.propagate(thrown);
        }
    }

    private static String site3(final int n, final long n2) {
        SiteCache linked = SiteCache.cache.get(5);
        if (linked == null) {
            try {
                linked = SiteCache.getOrResolve(5, SiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = SiteCache.getOrResolve(5, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable thrown) {
            throw SiteCache.propagate(thrown);
        }
    }

    private static String site6(final int n, final long n2) {
        SiteCache linked = SiteCache.cache.get(8);
        if (linked == null) {
            try {
                linked = SiteCache.getOrResolve(8, SiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = SiteCache.getOrResolve(8, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable thrown) {
            throw SiteCache.propagate(thrown);
        }
    }

    private static String site0(final int n, final long n2) {
        SiteCache linked = SiteCache.cache.get(0);
        if (linked == null) {
            try {
                linked = SiteCache.getOrResolve(0, SiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = SiteCache.getOrResolve(0, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable thrown) {
            throw SiteCache.propagate(thrown);
        }
    }

    private static String site5(final int n, final long n2) {
        SiteCache linked = SiteCache.cache.get(7);
        if (linked == null) {
            try {
                linked = SiteCache.getOrResolve(7, SiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = SiteCache.getOrResolve(7, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable thrown) {
            throw SiteCache.propagate(thrown);
        }
    }

    private static String site7(final int n, final long n2) {
        SiteCache linked = SiteCache.cache.get(9);
        if (linked == null) {
            try {
                linked = SiteCache.getOrResolve(9, SiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = SiteCache.getOrResolve(9, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable thrown) {
            throw SiteCache.propagate(thrown);
        }
    }

    private static String site2(final int n, final long n2) {
        SiteCache linked = SiteCache.cache.get(4);
        if (linked == null) {
            try {
                linked = SiteCache.getOrResolve(4, SiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = SiteCache.getOrResolve(4, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable thrown) {
            throw SiteCache.propagate(thrown);
        }
    }

    private static String site1(final int n, final long n2) {
        SiteCache linked = SiteCache.cache.get(2);
        if (linked == null) {
            try {
                linked = SiteCache.getOrResolve(2, SiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = SiteCache.getOrResolve(2, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable thrown) {
            throw SiteCache.propagate(thrown);
        }
    }

    private static String decodeBytes(final byte[] input) {
        final char[] buffer = new char[input.length];
        int j = 0;
        for (int i = 0; i < input.length; ++i) {
            final int v;
            if ((v = (0xFF & input[i])) < 192) {
                buffer[j++] = (char)v;
            }
            else if (v < 224) {
                buffer[j++] = (char)(((v & 0x1F) << '\u0006') | ((char)(input[++i] & 0x3F)));
            }
            else if (i < input.length - 2) {
                buffer[j] = (char)((v & 0xF) << '\f');
                buffer[j] |= (char)((input[++i] & 0x3F) << '\u0006');
                buffer[j++] |= (char)(input[++i] & 0x3F);
            }
        }
        return new String(buffer, 0, j);
    }

    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }

    private static Object bootstrapString(final MethodHandles.Lookup lookup, final MutableCallSite site, final String name, final Object[] args) {
        final String value = decodeString((int)args[0], (long)args[1]);
        final MethodHandle target = MethodHandles.constant(String.class, value);
        site.setTarget(MethodHandles.dropArguments(target, 0, new Class[] { Integer.TYPE, Long.TYPE }));
        return value;
    }

    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        final MutableCallSite site = new MutableCallSite(type);
        try {
            final MethodHandle handle = stringBootstrapHandle().asCollector(Object[].class, type.parameterCount());
            final Object[] leading = new Object[] { lookup, site, name };
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        }
        catch (Exception e) {
            throw new RuntimeException("flashy/dY" + " : " + name + " : " + type.toString(), e);
        }
        return site;
    }

    private static final class SiteCache
    {
        static final AtomicReferenceArray<SiteCache> cache;
        final Object target;
        final LinkageError error;
        
        SiteCache(final Object target, final LinkageError error) {
            this.target = target;
            this.error = error;
        }
        
        static SiteCache getOrResolve(final int index, final Object target, final LinkageError error) {
            SiteCache.cache.compareAndSet(index, null, new SiteCache(target, error));
            return SiteCache.cache.get(index);
        }
        
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.target;
        }
        
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        static LinkageError failure(final ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }
        
        static <T extends Throwable> RuntimeException propagate(final Throwable thrown) throws T {
            throw (T)thrown;
        }
        
        static {
            cache = new AtomicReferenceArray<SiteCache>(10);
        }
    }
}
