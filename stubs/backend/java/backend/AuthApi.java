package backend;

import com.google.gson.JsonObject;

/**
 * Login, token refresh and logout at api.example:81/api/auth/v1 (the session design every area
 * follows: login opens a session, tokens name it, an ended session answers 161).
 */
final class AuthApi {
    private AuthApi() {
    }

    static void register() {
        Backend.publicRoute("POST", "/api/auth/v1/login", AuthApi::login);
        Backend.publicRoute("POST", "/api/auth/v1/token", AuthApi::token);
        Backend.route("POST", "/api/auth/v1/logout", AuthApi::logout);
    }

    private static Backend.Reply login(Backend.Request request) {
        State state = Backend.state();
        JsonObject employee = state.find("employees", "username", Backend.text(request.body, "username"));
        if (employee == null || !employee.get("password").getAsString().equals(Backend.text(request.body, "password"))) {
            return Backend.ok(Backend.obj("responseCode", 401, "responseDescription", "Invalid username or password"));
        }
        State.Session session = state.login(employee.get("userId").getAsInt());
        JsonObject profile = employee.deepCopy();
        profile.remove("password");
        profile.add("companyName", state.company().get("name"));
        return Backend.ok(Backend.obj("responseCode", 200, "responseDescription", "Login successful",
                "data", Backend.obj("token", state.newToken(session), "sessionId", session.id,
                        "isFirstLogin", false, "employee", profile)));
    }

    private static Backend.Reply token(Backend.Request request) {
        State.Session session = Backend.state().session(Backend.text(request.body, "sessionId"));
        if (session == null || !session.active) {
            return Backend.ok(Backend.sessionExpired());
        }
        return Backend.ok(Backend.obj("responseCode", 200, "responseDescription", "Token refreshed",
                "data", Backend.obj("token", Backend.state().newToken(session))));
    }

    private static Backend.Reply logout(Backend.Request request) {
        request.session.active = false;
        return Backend.ok(Backend.obj("responseCode", 200, "responseDescription", "Logout successful"));
    }
}
