import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Simple struct defining a player high score. This gets saved in the highscore, and the high score board is loaded upon
 * startup of the application.
 */
public final class HighScore {

    /**
     * A set of the level names.
     */
    private static final String[] LEVEL_NAMES = { "Landlord", "Geek", "Bruiser", "Milkman" };
    public String playerName;
    /**
     * toString uses rank as an index into LEVEL_NAMES, so it must be 0 to 3.
     */
    public int rank,  score;

    public HighScore() {
        playerName = "";
        rank = 0;
        score = 0;
    }

    public HighScore(String playerName, int rank, int score) {
        this.playerName = playerName;
        this.rank = rank;
        this.score = score;
    }

    /**
     * Convert this object into a byte array for storage.
     *
     * @return the object as a byte array.
     */
    public byte[] toBytes() {
        // The layout is writeUTF for the name (a 2-byte length then the bytes), then rank and
        // score as 4-byte ints. For example, "Ben" takes 2 + 3 + 4 + 4 = 13 bytes, and fromBytes
        // must read in the same order.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);

        try {
            out.writeUTF(playerName);
            out.writeInt(rank);
            out.writeInt(score);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return baos.toByteArray();
    }

    /**
     * Convert the contents of a byte array into this highscore object.
     *
     * @param arr the byte array to read values from.
     */
    public void fromBytes(byte[] arr) {
        // On a short or malformed array, fields read before the failure take their new values and
        // the rest keep their old ones.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(arr));

        try {
            playerName = in.readUTF();
            rank = in.readInt();
            score = in.readInt();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gets a string representation of this object.
     *
     * @return the string representation.
     */
    public String toString() {
        return "HighScore: " + this.playerName + ", " + LEVEL_NAMES[this.rank] + ", " + this.score;
    }
}
