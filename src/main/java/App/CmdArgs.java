package App;

import java.util.HashMap;

// Аргументы команды: параметры запроса и пользователь сеанса (null, если сеанс не найден)
public class CmdArgs {
    public HashMap hashmap = new HashMap();
    public SUser user;
}
