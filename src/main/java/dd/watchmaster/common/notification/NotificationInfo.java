/*
 * Plain value holders for notification content: WatchNotiInfo carries text, two background strings
 * and two links, and PhoneNotiInfo carries text, icon and picture strings and one target link.
 * Neither validates its input; the constructors store every argument as given, null included, and
 * only the id can change afterwards.
 */
package dd.watchmaster.common.notification;

public class NotificationInfo {

    public static class WatchNotiInfo {
        private int id;
        private String title;
        private String content;
        private String watchRoundBg;
        private String watchRectBg;
        private String linkAndroid;
        private String linkTizen;

        /**
         * Arguments are stored in the order given; the six trailing parameters are all String, so
         * swapping two of them still compiles.
         */
        public WatchNotiInfo(int id, String title, String content, String watchRoundBg, String watchRectBg, String linkAndroid, String linkTizen ) {
            this.id = id;
            this.title = title;
            this.content = content;
            this.watchRoundBg = watchRoundBg;
            this.watchRectBg = watchRectBg;
            this.linkAndroid = linkAndroid;
            this.linkTizen = linkTizen;
        }

        public int getId() {
            return id;
        }

        /**
         * The only setter, letting a caller assign the id after construction.
         */
        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getWatchRoundBg() {
            return watchRoundBg;
        }

        public String getWatchRectBg() {
            return watchRectBg;
        }

        public String getLinkAndroid() {
            return linkAndroid;
        }

        public String getLinkTizen() {
            return linkTizen;
        }

        @Override
        public String toString() {
            // watchRectBg, linkTizen and id do not appear in this text.
            return "title:"+title+", content:"+content+", watchRoundBg:"+watchRoundBg+", linkAndroid:"+linkAndroid;
        }
    }

    /**
     * Counterpart of WatchNotiInfo with bigIcon, bigPicture and targetLink in place of the
     * backgrounds and platform links.
     */
    public static class PhoneNotiInfo {
        private int id;
        private String title;
        private String content;
        private String bigIcon;
        private String bigPicture;
        private String targetLink;

        /**
         * Likewise stores its six arguments unchecked; bigIcon and bigPicture are kept as strings,
         * not decoded into images here.
         */
        public PhoneNotiInfo(int id, String title, String content, String bigIcon, String bigPicture, String targetLink) {
            this.id = id;
            this.title = title;
            this.content = content;
            this.bigIcon = bigIcon;
            this.bigPicture = bigPicture;
            this.targetLink = targetLink;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getBigIcon() {
            return bigIcon;
        }

        public String getBigPicture() {
            return bigPicture;
        }

        public String getTargetLink() {
            return targetLink;
        }

        @Override
        public String toString() {
            // Includes every field except id.
            return "title:"+title+", content:"+content+", bigIcon:"+bigIcon+", bigPicture:"+bigPicture+", targetLink:"+targetLink;
        }
    }
}
