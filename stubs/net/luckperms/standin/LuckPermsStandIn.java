// Stand-in for the LuckPerms server mod (not served), on the real LuckPerms API: users come from
// config/luckperms.json, e.g. {"Bob": {"prefix": "[VIP] ", "permissions": ["chatflex.staff"]}}.
// It answers only the calls chatflex makes.
package net.luckperms.standin;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.luckperms.api.util.Tristate;

public class LuckPermsStandIn {
    public static final Path FILE = Path.of("config/luckperms.json");

    // Registers with LuckPermsProvider as a LuckPerms install does.
    public static void load() throws Exception {
        Map<UUID, JsonObject> users = new HashMap<>();
        JsonParser.parseString(Files.readString(FILE)).getAsJsonObject().entrySet().forEach(user -> users.put(
            UUID.nameUUIDFromBytes(("OfflinePlayer:" + user.getKey()).getBytes(StandardCharsets.UTF_8)),
            user.getValue().getAsJsonObject()));
        Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
        register.setAccessible(true);
        register.invoke(null, proxy(LuckPerms.class, users, null));
    }

    private static Object proxy(Class<?> type, Map<UUID, JsonObject> users, JsonObject user) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) ->
            switch (method.getName()) {
                case "getUserManager", "getCachedData", "getPermissionData", "getMetaData" ->
                    proxy(method.getReturnType(), users, user);
                case "getUser" -> users.containsKey(args[0]) ? proxy(User.class, users, users.get(args[0])) : null;
                case "checkPermission" -> user.has("permissions")
                    && user.getAsJsonArray("permissions").contains(new JsonPrimitive((String) args[0]))
                    ? Tristate.TRUE : Tristate.UNDEFINED;
                case "getPrefix" -> user.has("prefix") ? user.get("prefix").getAsString() : null;
                // Any other API call throws here, whereas LuckPerms implements the whole
                // interface.
                default -> throw new UnsupportedOperationException(method.getName());
            });
    }
}
