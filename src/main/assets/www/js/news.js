// The article page's script (NewsDetailActivity); g_news_id names the article.
(function () {
    var article = document.getElementById('js_article');
    if (article) {
        article.setAttribute('data-news-id', g_news_id);
    }
})();
