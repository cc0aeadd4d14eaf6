/*
 * Shows a screen for one chat user: the user's display name, a column of badge lines built from
 * the user's chat modes and subscriptions, and six buttons in two rows of three. Five of the
 * buttons send a command string followed by the display name through the shared ChatOutput, and
 * any enabled button closes the screen. Every label, command and badge text comes from a
 * DES-encrypted string table. Each string accessor links a MutableCallSite once through the
 * CallSiteLinker cells; the site's first call decrypts its entry and rebinds the site to a
 * constant. updateLayout must run before render, because it computes the badge column position
 * that render uses.
 */
package flashy;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import tv.twitch.chat.ChatUserInfo;
import tv.twitch.chat.ChatUserMode;
import tv.twitch.chat.ChatUserSubscription;

/**
 * Screen subclass. The inherited width, height, buttonList, fontRenderer and minecraft fields
 * supply the layout size, button storage, text drawing and screen switching used below.
 */
public class ChatUserEntry extends BaseScreen
{
    /**
     * Destination for the commands built in handleMessage. The constructor also hands it to
     * buildBadges, which reads its channel name and staff status.
     */
    private final ChatOutput chatOutput;
    /**
     * Source of the display name, which is shown and appended to each command, and of the mode and
     * subscription sets, which are read once in the constructor.
     */
    private final ChatUserInfo userInfo;
    /**
     * Text node for the display name, drawn by render at half the screen width.
     */
    private final Expression nameBadge;
    /**
     * Badge lines in build order: one prefix node per recognised mode or subscription, each
     * chained to its badge text. Only the constructor fills this list.
     */
    private final List<Expression> badges;
    /**
     * Styles set on badge meta: admin for administrator, staff and turbo; role for broadcaster,
     * moderator and subscriber; punishment for banned. They are assigned at the end of the static
     * block.
     */
    private static final Alignment adminStyle;
    private static final Alignment roleStyle;
    private static final Alignment punishmentStyle;
    /**
     * Horizontal start of the badge column, despite the name. updateLayout sets it only when the
     * flag is on; otherwise it keeps its prior value, which is zero for a fresh screen.
     */
    private int offsetY;
    public static boolean assertionsDisabled;
    /**
     * Base key for the string table. Each method XORs it with its own constant to get the key it
     * passes to the string accessors, and the static block derives the table's DES key the same
     * way.
     */
    private static final long cipherKey = CachedNode.combine(0xdf4f58d64194a16fL ^ 0x7b43579c660a24ebL,
            0x72f017477ee8eeffL ^ 0x6ba37185bd250276L, MethodHandles.lookup().lookupClass())
            .derive(0x5b82fefb39353ca7L ^ 0x5b820e32be3f268cL);
    /**
     * Per-thread cache of cipher objects for decrypt, keyed by thread id. Each value holds a
     * Cipher, a SecretKeyFactory and an eight-byte IV, in that order.
     */
    private static final Map cipherByThread = new HashMap<>(13);
    /**
     * Encrypted entries, indexed by slot and read by decrypt.
     */
    private static final String[] encodedStrings;
    /**
     * Plain-text cache parallel to encodedStrings. A null slot means that entry has not been
     * decrypted yet.
     */
    private static final String[] decodedStrings;

    // Decrypts the encoded string table and sets up the badge styles
    static {
        try {
            // Key for this block, derived from cipherKey in the same way as every per-method key.
            long key = cipherKey ^ (0xed8ad9774cf04982L ^ 0xed8a8abec7365db6L);
            // decrypt rebuilds the same transformation and IV, so both read the same ciphertext
            // format.
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Unpacks the long big-endian into the eight DES key bytes: byte i is (key << 8i) >>>
            // 56. For key 0x0102030405060708, byte 0 is 0x01 and bytes 1 to 7 are 0x02 through
            // 0x08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int index = 1; index < 8; index++) {
                keyBytes[index] = (byte) (key << index * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // Room for 28 entries. count advances once per decrypted chunk and must stay below 28
            // across both passes.
            String[] localEncodedStrings = new String[28];
            int count = 0;
            String data = "";
            int length = "".length();
            // The first chunk of each pass has a fixed length: 64 here, 80 for the second pass.
            // Each later chunk length is read from the character just before that chunk.
            int chunk = 64;
            int position = -1;
            boolean lastBlock = false;
            while (true) {
                // Starting at -1 makes the first chunk begin at 0. On later iterations this
                // increment steps over the length character.
                position++;
                String piece = data.substring(position, position + chunk);
                // ISO-8859-1 maps each char back to exactly one byte, recovering the raw
                // ciphertext. intern lets equal entries share one String instance.
                localEncodedStrings[count++] = decodeBytes(cipher.doFinal(piece.getBytes("ISO-8859-1"))).intern();
                position += chunk;
                // If data remains, the char at position holds the next chunk length, and the next
                // iteration's increment skips past it.
                if (position < length) {
                    chunk = data.charAt(position);
                    continue;
                }
                // Ends the loop only after the second pass runs out of data.
                if (lastBlock) {
                    break;
                }
                // Switches to the second source with its own first-chunk length, then marks that
                // the next exhaustion ends the loop.
                data = "";
                length = "".length();
                chunk = 80;
                position = -1;
                lastBlock = true;
            }
            encodedStrings = localEncodedStrings;
            decodedStrings = new String[28];
            // Styles are assigned only after the table loads, so any throwable above propagates
            // out of the static initializer before they are set.
            roleStyle = Alignment.ROLE;
            punishmentStyle = Alignment.PUNISHMENT;
            adminStyle = Alignment.ADMIN;
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged, checked or not, so class initialisation
            // fails with it.
            throw sneakyThrow(thrown);
        }
    }

    public ChatUserEntry(final ChatOutput chatOutput, final ChatUserInfo userInfo) {
        super();
        // The list must exist before addAll below. buildBadges returns its own new list, which is
        // copied in here.
        this.badges = Lists.newArrayList();
        this.chatOutput = chatOutput;
        this.userInfo = userInfo;
        this.nameBadge = new KeyCursor(userInfo.displayName);
        // Badges are built once, here. Later layout and render passes only read this list.
        this.badges.addAll(buildBadges(userInfo.modes, userInfo.subscriptions, chatOutput));
    }
    
    @Override
    public void updateLayout() {
        // Per-method key passed, after a further XOR, to each label accessor.
        final long key = cipherKey ^ (0x9a54674d82a2d777L ^ 0x9a54716cd6d66fb1L);
        // Three equal columns; each 130-wide button is centred in its column by spacing / 2. For
        // width 480: columnWidth is 160 and spacing is 30, so the buttons sit at x 15, 175 and
        // 335.
        final int columnWidth = width / 3;
        final int spacing = columnWidth - 130;
        // The top row, 70 pixels above the bottom, holds ids 1, 0 and 2 from left to right. The
        // bottom row, at 45, holds ids 5, 3 and 4. handleMessage switches on these ids, not on
        // screen position.
        buttonList.add(new Button(1, spacing / 2, this.height - 70, 130, 20, StringFormatter.format(
                labelForButtonOne(1392334323 ^ 1392339330, 0x351c94f3f868a2e1L ^ 0x7e0d32868ed9dc14L ^ key),
                new Object[0])));
        // Read once per layout. It decides below whether offsetY is updated.
        final boolean enabled = Flags.isEnabled();
        buttonList.add(new Button(0, columnWidth + spacing / 2, this.height - 70, 130, 20, StringFormatter.format(
                labelForButtonZero(1354088995 ^ 1354103715, 0xa9e9e0d077552c5fL ^ 0xa2cbf9747a10d744L ^ key),
                new Object[0])));
        buttonList.add(new Button(2, columnWidth * 2 + spacing / 2, this.height - 70, 130, 20, StringFormatter.format(
                labelForButtonTwo(-1437132763 ^ -1437134183, 0xbf70426875232fd7L ^ 0xbbbebf56b27467fdL ^ key),
                new Object[0])));
        buttonList.add(new Button(5, spacing / 2, this.height - 45, 130, 20, StringFormatter.format(
                labelForButtonFive(-989965497 ^ -989958378, 0xa6fbd52a66afa51dL ^ 0xa9fa4a3fb1a5dbcbL ^ key),
                new Object[0])));
        buttonList.add(new Button(3, columnWidth + spacing / 2, this.height - 45, 130, 20, StringFormatter.format(
                labelForButtonThree(1129349953 ^ 1129363974, 0x448cc5da95e799deL ^ 0x1cc83013502ce213L ^ key),
                new Object[0])));
        buttonList.add(new Button(4, columnWidth * 2 + spacing / 2, this.height - 45, 130, 20, StringFormatter.format(
                labelForButtonFour(-1669982720 ^ -1669957007, 0x2a57b537fc3f17bcL ^ 0x38cac6086ecb394cL ^ key),
                new Object[0])));
        // Width of the widest badge line, so the column can be centred as a block.
        int stringWidth = 0;
        for (final Expression badge : this.badges) {
            stringWidth = Math.max(stringWidth, fontRenderer.getStringWidth(badge.getKind()));
        }
        if (enabled) {
            // Centres the widest line. For width 480 and a widest line of 100, the column starts
            // at x 190, and shorter lines share that left edge.
            this.offsetY = width / 2 - stringWidth / 2;
        }
    }
    
    @Override
    protected void handleMessage(final Button guiButton) throws IOException {
        final long key = cipherKey ^ (0x487e7ec89f1b4392L ^ 0x487e5d9b0ccd404eL);
        // Disabled buttons do nothing and leave the screen open.
        if (!guiButton.enabled) {
            return;
        }
        // Ids 0 to 4 each send their own command text followed directly by the display name, with
        // no separator added here. Id 5 sends nothing.
        if (guiButton.index == 0) {
            this.chatOutput.sendMessage(new StringBuilder(commandForButtonZero(-1094151137 ^ -1094155541,
                    0xb980bf022fd710cfL ^ 0xb3c230aa1ae9ffaeL ^ key)).append(this.userInfo.displayName).toString());
        }
        else if (guiButton.index == 3) {
            this.chatOutput.sendMessage(new StringBuilder(commandForButtonThree(-178287957 ^ -178258088,
                    0x8bbada7a5ad9a974L ^ 0xbdfea7a3a4be251fL ^ key)).append(this.userInfo.displayName).toString());
        }
        else if (guiButton.index == 2) {
            this.chatOutput.sendMessage(new StringBuilder(commandForButtonTwo(-612121776 ^ -612115227,
                    0x26c53e5d4fbd954aL ^ 0xb3788d3d983f366L ^ key)).append(this.userInfo.displayName).toString());
        }
        else if (guiButton.index == 4) {
            this.chatOutput.sendMessage(new StringBuilder(commandForButtonFour(-1819399726 ^ -1819409548,
                    0x547fbb447b0c46f3L ^ 0x6a6da0cdd2c495d1L ^ key)).append(this.userInfo.displayName).toString());
        }
        else if (guiButton.index == 1) {
            this.chatOutput.sendMessage(new StringBuilder(commandForButtonOne(831892149 ^ 831886741,
                    0x64f70ccb5dd1ddd9L ^ 0x4509fdcf0bc39b68L ^ key)).append(this.userInfo.displayName).toString());
        }
        // Every enabled button reaches this, id 5 included, so each click closes the screen after
        // sending at most one message.
        minecraft.displayScreen((BaseScreen) null);
    }
    
    @Override
    public void render(final int mouseX, final int mouseY, final float particalTicks) {
        this.drawBackground();
        // The name starts at half the width, at y 70, in white (16777215 is 0xFFFFFF).
        drawString(fontRenderer, this.nameBadge.getText(), (float) (width / 2), 70, 16777215);
        // Badge lines start 10 pixels below the name, at x offsetY, and stack one font height
        // apart.
        int badgeY = 80;
        for (final Expression badge : this.badges) {
            drawString(fontRenderer, badge.getKind(), this.offsetY, badgeY, 16777215);
            badgeY += fontRenderer.fontHeight;
        }
        // The base render runs last, after this screen's own text.
        super.render(mouseX, mouseY, particalTicks);
    }
    
    public static List buildBadges(final Set modes, final Set subscriptions, final ChatOutput output) {
        // Per-method key for the two prefix accessors.
        final long key = cipherKey ^ (0x2969ffd9e7640ef9L ^ 0x2969ae32466e810bL);
        // A null output is allowed. The channel name becomes null and staff becomes false, which
        // selects the channel-free badge texts.
        final String channelName = (output == null) ? null : output.getChannelName();
        final boolean isStaff = output != null && output.isStaff();
        final List badges = Lists.newArrayList();
        // Modes come first, then subscriptions; order within each follows the set's iteration
        // order. Unrecognised values yield null and add no line.
        for (final Object mode : modes) {
            final Expression badge = modeBadge((ChatUserMode) mode, channelName, isStaff);
            if (badge != null) {
                // Each line is a new prefix node with the badge chained after it through setNext.
                final Expression container = new KeyCursor(modeBadgePrefix(645679801 ^ 645673151,
                        0xbeddfeab929d0b9eL ^ 0xd9adc7c92c478436L ^ key));
                container.setNext(badge);
                badges.add(container);
            }
        }
        for (final Object sub : subscriptions) {
            final Expression badge = subscriptionBadge((ChatUserSubscription) sub, channelName, isStaff);
            if (badge != null) {
                // Subscription lines use their own prefix text but are chained the same way.
                final Expression container = new KeyCursor(subscriptionBadgePrefix(-170640354 ^ -170636760,
                        0x27250d4a398fa82fL ^ 0x469758e4d1f4abb2L ^ key));
                container.setNext(badge);
                badges.add(container);
            }
        }
        return badges;
    }
    
    public static Expression modeBadge(final ChatUserMode mode, final String channelName, final boolean isStaff) {
        // Per-method key for every badge accessor called below.
        final long key = cipherKey ^ (0xbf71ef6053b5e2acL ^ 0xbf71bba379830321L);
        final boolean enabled = Flags.isEnabled();
        Expression output = null;
        // Without the flag only the administrator mode reaches the last check
        ChatUserMode lastMode = ChatUserMode.TTV_CHAT_USERMODE_ADMINSTRATOR;
        // With the flag on, each recognised mode returns straight from its branch. lastMode then
        // moves to staff, so only the staff mode gets the fallback badge.
        if (enabled) {
            // Administrator gets fixed text in admin style.
            if (mode == ChatUserMode.TTV_CHAT_USERMODE_ADMINSTRATOR) {
                output = new ArrayCursor(administratorBadge(-1388920077 ^ -1388906270,
                        0xba61b7c980181838L ^ 0xcc698b39e86b39e7L ^ key), new Object[0]);
                output.getMeta().setAlign(ChatUserEntry.adminStyle);
                return output;
            }
            if (mode == ChatUserMode.TTV_CHAT_USERMODE_BANNED) {
                // One of three variants: no channel, viewer is staff, or a format string filled
                // with the channel name. Example: with a channel set and isStaff false, the format
                // is used with channelName as its one argument.
                if (channelName == null) {
                    output = new ArrayCursor(bannedBadgeWithoutChannel(976931095 ^ 976919841,
                            0x54698b9cdca4a29cL ^ 0x55f6042ee9096d7dL ^ key), new Object[0]);
                }
                else if (isStaff) {
                    output = new ArrayCursor(bannedBadgeForStaff(1806184747 ^ 1806181698,
                            0x7920142cfe06dea0L ^ 0x2f9521d2e5d1510eL ^ key), new Object[0]);
                }
                else {
                    final String chanIco = bannedBadgeFormat(-587384126 ^ -587393029,
                            0xd6f6590014d434e3L ^ 0x82ee4faca2460218L ^ key);
                    output = new ArrayCursor(chanIco, new Object[] { channelName });
                }
                // Punishment style applies to every banned variant.
                output.getMeta().setAlign(ChatUserEntry.punishmentStyle);
                return output;
            }
            // Broadcaster uses the same three-way choice, but its in-channel text takes no
            // arguments.
            if (mode == ChatUserMode.TTV_CHAT_USERMODE_BROADCASTER) {
                if (channelName == null) {
                    output = new ArrayCursor(broadcasterBadgeWithoutChannel(-237892854 ^ -237892636,
                            0xc3e1730fa50fe97cL ^ 0x87c7ed38c8e8f251L ^ key), new Object[0]);
                }
                else if (isStaff) {
                    output = new ArrayCursor(broadcasterBadgeForStaff(480860650 ^ 480861460,
                            0x490c957b99d3e09aL ^ 0x6869d8271b327fb2L ^ key), new Object[0]);
                }
                else {
                    output = new ArrayCursor(broadcasterBadgeInChannel(-552344497 ^ -552342493,
                            0xdc1c59a9065bc891L ^ 0xa9b6039aa0475b2fL ^ key), new Object[0]);
                }
                output.getMeta().setAlign(ChatUserEntry.roleStyle);
                return output;
            }
            // Moderator follows the banned pattern, with role style.
            if (mode == ChatUserMode.TTV_CHAT_USERMODE_MODERATOR) {
                if (channelName == null) {
                    output = new ArrayCursor(moderatorBadgeWithoutChannel(-1520584948 ^ -1520591301,
                            0x13fd2249c73f019fL ^ 0x3f830bd67b26b365L ^ key), new Object[0]);
                }
                else if (isStaff) {
                    output = new ArrayCursor(moderatorBadgeForStaff(-823290383 ^ -823276154,
                            0x566b20ede56ef864L ^ 0x7c6bce59b4763bcdL ^ key), new Object[0]);
                }
                else {
                    final String chanIco = moderatorBadgeFormat(702247094 ^ 702221458,
                            0x30b2a00e8d711ad6L ^ 0x4245295894a7fd37L ^ key);
                    output = new ArrayCursor(chanIco, new Object[] { channelName });
                }
                output.getMeta().setAlign(ChatUserEntry.roleStyle);
                return output;
            }
            lastMode = ChatUserMode.TTV_CHAT_USERMODE_STAFF;
        }
        // With the flag off, administrator reaches this check and gets the staff text in admin
        // style. With the flag on, only staff does. Every other mode returns null.
        if (mode == lastMode) {
            output = new ArrayCursor(staffBadge(217829467 ^ 217818671,
                    0xee8583163696f010L ^ 0xc153bed1c1219db7L ^ key), new Object[0]);
            output.getMeta().setAlign(ChatUserEntry.adminStyle);
        }
        return output;
    }
    
    public static Expression subscriptionBadge(final ChatUserSubscription sub, final String channelName, final boolean isStaff) {
        // Per-method key for the subscription badge accessors.
        final long key = cipherKey ^ (0x72e4979342a6d9f1L ^ 0x72e4953be4e0b409L);
        Expression output = null;
        // Subscriber uses the same three-way choice as the mode badges, in role style. Turbo has
        // one fixed text in admin style. Any other value returns null.
        if (sub == ChatUserSubscription.TTV_CHAT_USERSUB_SUBSCRIBER) {
            if (channelName == null) {
                output = new ArrayCursor(subscriberBadgeWithoutChannel(633227727 ^ 633239818,
                        0xde852948a4d058cL ^ 0x273b14c3d0b222f7L ^ key), new Object[0]);
            }
            else if (isStaff) {
                output = new ArrayCursor(subscriberBadgeForStaff(155544113 ^ 155516946,
                        0x11ff58566fd2b966L ^ 0x307cda8c023344f6L ^ key), new Object[0]);
            }
            else {
                // Format text whose only argument is the channel name.
                final String subIco = subscriberBadgeFormat(-1306381047 ^ -1306363605,
                        0xb1b62b28ff37377eL ^ 0xeee0bdba4bda6cf6L ^ key);
                output = new ArrayCursor(subIco, new Object[] { channelName });
            }
            output.getMeta().setAlign(ChatUserEntry.roleStyle);
        }
        else if (sub == ChatUserSubscription.TTV_CHAT_USERSUB_TURBO) {
            output = new ArrayCursor(turboBadge(589008625 ^ 589014502,
                    0x6896f54d99dc762L ^ 0x7ce165ba0fc0fbdcL ^ key), new Object[0]);
            output.getMeta().setAlign(ChatUserEntry.adminStyle);
        }
        return output;
    }

    /**
     * Builds a call site of the requested type. Its first target is the resolver handle with
     * lookup, the site itself and the name bound in front; asCollector gathers the call's own
     * arguments into one Object[]. Example: on an (int, long) String site, a call with (5, k)
     * reaches the resolver as (lookup, site, name, [5, k]).
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
            Object[] arguments = new Object[3];
            arguments[0] = lookup;
            arguments[1] = site;
            arguments[2] = name;
            // explicitCastArguments converts the resolver's Object result to the site's return
            // type, so the target matches the site type exactly, as invokeExact requires.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
        } catch (Exception e) {
            // Wraps any lookup or adaptation failure with the site's name and type.
            throw new RuntimeException(new StringBuilder().append("flashy/fL").append(" : ").append(name).append(" : ")
                    .append(type.toString()).toString(), e);
        }
        return site;
    }

    // Decrypts one entry of the string table, caching the cipher per thread
    private static String decrypt(int index, long key) {
        try {
            // Maps the caller's index and key to a table slot by XOR with a masked part of the key
            // and a constant. An out-of-range slot throws ArrayIndexOutOfBoundsException, which is
            // rethrown unchanged below.
            int slot = index ^ (int) (key & (0x8a327c466a8bed63L ^ 0x8a327c466a8b929cL)) ^ (1923384582 ^ 1923394096);
            // Decryption happens only on a slot's first request; later requests return the cached
            // string.
            if (decodedStrings[slot] == null) {
                Object[] cached;
                try {
                    // The thread id keys the cache so each thread reuses its own Cipher, which
                    // holds state between init and doFinal.
                    Long threadId = Thread.currentThread().getId();
                    cached = (Object[]) cipherByThread.get(threadId);
                    if (cached == null) {
                        cached = new Object[3];
                        cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[1] = SecretKeyFactory.getInstance("DES");
                        cached[2] = new IvParameterSpec(new byte[8]);
                        cipherByThread.put(threadId, cached);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("flashy/fL", e);
                }
                // Key bytes come from the key argument, not from cipherKey, unpacked big-endian as
                // in the static block.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                for (int position = 1; position < 8; position++) {
                    keyBytes[position] = (byte) (key << position * 8 >>> 56);
                }
                // The cipher is re-initialised on every cache miss, because each slot can be
                // requested with its own key.
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cached[1]).generateSecret(spec);
                ((Cipher) cached[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) cached[2]);
                // ISO-8859-1 recovers the raw ciphertext bytes, one per char. decodeBytes then
                // turns the decrypted bytes into text.
                byte[] bytes = encodedStrings[slot].getBytes("ISO-8859-1");
                decodedStrings[slot] = decodeBytes(((Cipher) cached[0]).doFinal(bytes));
            }
            return decodedStrings[slot];
        } catch (Throwable thrown) {
            // Rethrows unchanged, without wrapping it in an unchecked type.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Runs on a call site's first invocation, with arguments holding the caller's index and key.
     * It decrypts that entry, then retargets the site to a constant that ignores both arguments,
     * so later calls through the same site skip decrypt and always return this first value.
     */
    private static Object resolve(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        String value = decrypt(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] parameterTypes = new Class[2];
        parameterTypes[0] = int.class;
        parameterTypes[1] = long.class;
        // dropArguments at position 0 with int and long gives the constant the (int, long) String
        // shape the site requires.
        site.setTarget(MethodHandles.dropArguments(handle, 0, parameterTypes));
        return value;
    }

    // Decodes one-, two- and three-byte character sequences
    private static String decodeBytes(byte[] bytes) {
        // Output can have at most one char per byte, so the array is sized to the byte count and
        // cut to count at the end.
        int count = 0;
        int length;
        char[] chars = new char[length = bytes.length];
        int index = 0;
        while (index < length) {
            int value;
            // Bytes below 192 (0xC0) map straight to a char, including stray continuation bytes
            // 0x80 to 0xBF.
            if ((value = 0xFF & bytes[index]) < 192) {
                chars[count++] = (char) value;
            } else if (value < 224) {
                char high = (char) ((char) (value & 0x1F) << 6);
                index++;
                chars[count++] = (char) (high | (char) (bytes[index] & 0x3F));
            } else if (index < length - 2) {
                char high = (char) ((char) (value & 0x0F) << 12);
                index++;
                char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
                index++;
                chars[count++] = (char) (middle | (char) (bytes[index] & 0x3F));
            }
            // Advances past the last byte that the branch consumed.
            index++;
        }
        return new String(chars, 0, count);
    }

    /**
     * Throws any throwable without a checked-exception declaration: T is inferred as an unchecked
     * type at the call site, and the cast is erased. The RuntimeException return type only lets
     * callers write throw sneakyThrow(...) so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Looks up, once per class, a static method of this class with resolverType's signature and
     * caches it in cell 0. A lookup failure becomes a LinkageError that is also cached, so every
     * later call rethrows the same error instead of retrying.
     */
    private static MethodHandle resolverHandle() {
        CallSiteLinker linked = CallSiteLinker.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(0, MethodHandles.lookup().findStatic(ChatUserEntry.class, "", resolverType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinker.keep(0, null, CallSiteLinker.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(0, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Signature (Lookup, MutableCallSite, String, Object[]) returning Object: the three values
     * bootstrap binds, followed by the collected call arguments, matching resolve.
     */
    private static MethodType resolverType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Each string accessor keeps one call site in its own cell, here cell 1, giving the command
     * prefix for button id 0. The first call creates the site through the bootstrap handle with
     * siteType; later calls reuse it. invokeExact needs exact types, hence the int and long
     * arguments and the String cast.
     */
    private static String commandForButtonZero(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(1);
        if (linked == null) {
            try {
                // A LinkageError from linking is stored in the cell, so get rethrows it on this
                // and every later call.
                linked = CallSiteLinker.keep(1, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(1, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // pass rethrows whatever the target threw, without wrapping.
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 2 caches the handle that creates every string site. Lookup failures go through failure
     * and are cached, as in cell 0.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker linked = CallSiteLinker.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(2, MethodHandles.lookup().findStatic(ChatUserEntry.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinker.keep(2, null, CallSiteLinker.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, String, MethodType) returning CallSite, the shape of bootstrap. site() relies on
     * the third argument being the MethodType it checks the result against.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Every string site has type (int, long) String, carrying the index and key the accessors pass
     * through.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 3, linked as in commandForButtonZero. Command prefix for button id 3.
     */
    private static String commandForButtonThree(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 4. Command prefix for button id 2.
     */
    private static String commandForButtonTwo(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 5. Command prefix for button id 4.
     */
    private static String commandForButtonFour(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 6. Command prefix for button id 1.
     */
    private static String commandForButtonOne(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 7. Administrator badge text, reached only with the flag on.
     */
    private static String administratorBadge(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 8. Banned text used when no channel name is known.
     */
    private static String bannedBadgeWithoutChannel(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 9. Banned text used when the viewer is staff.
     */
    private static String bannedBadgeForStaff(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(9, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 10. Banned format string that takes the channel name.
     */
    private static String bannedBadgeFormat(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(10, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 11. Broadcaster text used without a channel.
     */
    private static String broadcasterBadgeWithoutChannel(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(11, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 12. Broadcaster text used for staff.
     */
    private static String broadcasterBadgeForStaff(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(12, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 13. Broadcaster text used in a channel, with no arguments.
     */
    private static String broadcasterBadgeInChannel(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(13, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 14. Moderator text used without a channel.
     */
    private static String moderatorBadgeWithoutChannel(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(14, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 15. Moderator text used for staff.
     */
    private static String moderatorBadgeForStaff(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(15, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 16. Moderator format string that takes the channel name.
     */
    private static String moderatorBadgeFormat(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(16, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 17. Text for modeBadge's final check: administrator with the flag off, staff with it
     * on.
     */
    private static String staffBadge(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(17, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 18. Label for button id 1, top left.
     */
    private static String labelForButtonOne(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(18, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 19. Label for button id 0, top middle.
     */
    private static String labelForButtonZero(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(19, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 20. Label for button id 2, top right.
     */
    private static String labelForButtonTwo(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(20, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 21. Label for button id 5, bottom left.
     */
    private static String labelForButtonFive(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(21, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 22. Label for button id 3, bottom middle.
     */
    private static String labelForButtonThree(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(22, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 23. Label for button id 4, bottom right.
     */
    private static String labelForButtonFour(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(23, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 24. Prefix node text placed before each mode badge.
     */
    private static String modeBadgePrefix(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(24, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 25. Prefix node text placed before each subscription badge.
     */
    private static String subscriptionBadgePrefix(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(25, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 26. Subscriber text used without a channel.
     */
    private static String subscriberBadgeWithoutChannel(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(26);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(26, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 27. Subscriber text used for staff.
     */
    private static String subscriberBadgeForStaff(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(27);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(27, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 28. Subscriber format string that takes the channel name.
     */
    private static String subscriberBadgeFormat(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(28);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(28, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 29, the highest index used. Turbo badge text.
     */
    private static String turboBadge(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(29);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(29, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }
    
    /**
     * Holds one cached link result per cell: either a value (a MethodHandle or a CallSite) or the
     * LinkageError the link attempt raised. Cells 0 and 2 hold the resolver and bootstrap handles;
     * the others each hold one string accessor's call site.
     */
    private static final class CallSiteLinker
    {
        /**
         * Thirty cells, indexed 0 to 29.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(30);
        final Object value;
        final LinkageError error;
        
        CallSiteLinker(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * The first stored result wins. If another thread filled the cell first, compareAndSet
         * leaves it, and the caller gets that thread's result, so all callers share one call site
         * per cell.
         */
        static CallSiteLinker keep(final int cell, final Object value, final LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
            return cells.get(cell);
        }
        
        /**
         * Rethrows the stored error on every call, so a failed link fails each later use the same
         * way.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Invokes a bootstrap with (lookup, name, type) and checks that it returned a CallSite
         * whose target type equals the requested type in arguments[2]. Errors pass through
         * unchanged. Any other failure becomes a BootstrapMethodError, a LinkageError that the
         * accessors cache.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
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
        
        /**
         * Variant for constant bootstraps. It requires at least two parameters with Lookup first,
         * invokes the bootstrap, and converts the result to the class in arguments[2] through an
         * identity handle. An incompatible result throws ClassCastException, which is wrapped in
         * BootstrapMethodError.
         */
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        /**
         * Maps a reflective lookup exception to a LinkageError. A LinkageError cause is returned
         * as is. Otherwise IllegalAccess, NoSuchMethod and NoSuchField exceptions become the
         * matching Errors, and anything else becomes IncompatibleClassChangeError. Example: a
         * NoSuchMethodException with no cause becomes a NoSuchMethodError caused by that
         * exception.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            // The cause is the original exception's cause when it has one, otherwise the exception
            // itself.
            error.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return error;
        }
        
        /**
         * The same unchecked rethrow as sneakyThrow. The accessors use it so that a checked
         * exception from a target leaves unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
