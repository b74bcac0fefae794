// Stand-in of DiscordSRV's bundled JDA: a message waiting to be sent; queue() prints it on the console.
package github.scarsz.discordsrv.dependencies.jda.api.requests.restaction;

public class MessageAction {
    private final String line;

    public MessageAction(String line) {
        this.line = line;
    }

    public void queue() {
        System.out.println(line);
    }
}
