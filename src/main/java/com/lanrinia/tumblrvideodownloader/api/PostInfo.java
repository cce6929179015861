package com.lanrinia.tumblrvideodownloader.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The answer of both post lookups: the posts of a blog in the Neue Post Format.
 */
public class PostInfo {
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {
        private List<Post> posts;

        public List<Post> getPosts() {
            return posts;
        }
    }

    public static class Post {
        private String id;
        @SerializedName("blog_name")
        private String blogName;
        private String summary;
        private List<Content> content;
        private List<Trail> trail;

        public String getId() {
            return id;
        }

        public String getBlogName() {
            return blogName;
        }

        public String getSummary() {
            return summary;
        }

        public List<Content> getContent() {
            return content;
        }

        public List<Trail> getTrail() {
            return trail;
        }
    }

    /**
     * One content block; a "video" block carries the file in media and the preview in poster.
     */
    public static class Content {
        private String type;
        private List<Media> media;
        private List<Media> poster;

        public String getType() {
            return type;
        }

        public List<Media> getMedia() {
            return media;
        }

        public List<Media> getPoster() {
            return poster;
        }
    }

    public static class Media {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    /**
     * A reblogged post's original, with its own content blocks.
     */
    public static class Trail {
        private List<Content> content;

        public List<Content> getContent() {
            return content;
        }
    }
}
