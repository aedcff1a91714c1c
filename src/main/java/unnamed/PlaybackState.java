/*
 * Holds the play queue and its position as mutable static fields, so every class in the process
 * reads and writes one shared state with no synchronization. TrackListFragment fills the queue,
 * sets index and clears playing before it starts SongService or calls MusicControl.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlaybackState {
    /**
     * The play queue. TrackListFragment replaces it on an online tap with the whole list, or for
     * new tracks with the one track once its detail is fetched.
     */
    public static ArrayList<Track> tracks = new ArrayList<>();
    /**
     * Position in tracks of the current track. TrackListFragment compares it with the tapped
     * track's place in the queue, and sets it to the tapped position, or to 0 for a one-track
     * queue.
     */
    public static int index = 0;
    /**
     * Read when the current track is tapped: true just opens the player, while false resumes
     * playback or starts the service. Cleared before a different track starts.
     */
    public static boolean playing = false;
    public static boolean prepared = false;

    /**
     * Copying Arrays.asList into an ArrayList makes the list resizable. The fixed-size view on its
     * own would throw on add or remove.
     */
    public static List<String> hashList = new ArrayList<>(
            Arrays.asList("dc0d31c63d9dc49896ef497683f80305",
                    "3b3d6cb4a011b897573dbde07d9c14a4",
                    "b365eaa4558e3c9af647da1d6aa8bcde", "858b4d76deac56222d7c260a27a1f1e6",
                    "52af04f63dd1845cb2ed323003475242", "6d146e9324b431b972f473a95a0e9033",
                    "dc96ff771d92f39bec34dc10b34f3168", "88984975a3ab5827832a4e1430911b12",
                    "b7271259d1b168726772470590ccaf99", "30ebbb41178caf44cc5480b63a65f495",
                    "1d780ca7d3db34598890c39199f6e77c", "08a7414ee7a917ad9ddd69a03d178d5f",
                    "637269ba17123c30cfb69961865fc24d", "cede6cbe2647a43cd6584bac8fe88547",
                    "8c74c693862d43eac28a6275ea119a75", "9f60d0db97e8c58aa4bf87f1bdc027d9",
                    "f04f23c0c0cff1ae71424891e1224c6b", "7fa6fcc2b9a4432b89238cad09342b27",
                    "53de9d88ddf0cc61604bad3d83c95fc1", "e6b7ec1b0c84f968d551b569009bfa41",
                    "bb6cbcddf3167d7aa7d309a96af9ba6d", "47bbf5fa1805311022e39fe195805b72",
                    "c9fdb4902e75885979783809e4d4b36f", "c4de1777e6cd0b78b7e03c9706830958",
                    "2a96f6e476919d716ad716e2d2599f1a", "2d830bbfbf0e4d97aac3e3eae3eb9926",
                    "dd282d7510ae4867b98b5f0ae9f10110", "d539089e53467bb226c4061eb57bce11",
                    "a4c365123bfe5d31baeaa7577a1bdad6", "d9868541bdbb120b06554922dea52311",
                    "279bb4456b887d2ed3ad89aed27c27ad", "2b0e5aa23c8ce9c22af6c09a0a084567",
                    "2baaf699e9ce0d687349531b8920aea3", "948c55ba79c72cefc01a5d0f72c1b055",
                    "8a1fb638d517b5d1705da60e1efab830", "6a2436660ed075f5f054fddc5a187184",
                    "84256a783d9f2b5929ef6e38d84860e8", "78e10bc90fc2a693a98396c46b92296c",
                    "9f657f60c5f0e2d4742241f69476ad36", "f51b774e3f1f9409af1135f3badbafc3",
                    "534ff4f0a5885f0af5bd536930734925", "54e14dc534ed9d49101b72197bf80a60",
                    "560f3fe2c5d84c604dbb874010604a45", "db1d6b2209a567b8ef4b2cd6a7a23f19",
                    "dc8b05daf10b32a390a2b7ebf1556b8b", "bd2d3afaea89adfe4e11e03f3d517383",
                    "6fcbd9802de6557dc6dba72dc708aa86", "5bc3b74c877f821d643c3e5b8ec2743d",
                    "d9cc84025f2abc0625e03c397a993a2a", "f9b0de3d1d1a77c3053ea2db1701470f",
                    "479d1d441bad2eff61886e2f081f2e42", "d83fa54a0432f86dd2a05a0e8d308fa6",
                    "5be834ee20206dc2f2a8af48a19b6f56", "5897fa81a941b8e3bec3e8dc936210e6",
                    "b426dd3b39a4dec70282ff30c76929ff", "15644eab43ffe6adfcc3198561f2ca17",
                    "1b14a8d25c75c9f3c54b6e868309a86d", "55f6942a878081e1b3d852abfa1d3425",
                    "9e2c067ed097a4f73c208298fb8007d4", "dc265e6f86b27959756d09ee238556f4",
                    "c924c9a36b9bb87cbaf245639bc3a6a2"));
}
