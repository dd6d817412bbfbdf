// Bundled articles of the experience list: id, title, text.
var ARTICLES = [
  {id: '1', title: '减脂期怎么吃早餐', text: '早餐选择全麦面包、鸡蛋和牛奶，蛋白质和粗粮搭配，饱腹感更持久。'},
  {id: '2', title: '慢跑前后的拉伸', text: '跑前做5分钟动态拉伸热身，跑后静态拉伸大腿和小腿，每个动作保持20秒。'},
  {id: '3', title: '每天喝多少水', text: '成年人每天约需1.5到2升水，运动时少量多次补水。'}
];
// Link entries of the experience list: title, the page they open (href), share text.
var LINKS = [
  {title: '钻石说明', href: 'file:///android_asset/score_desc.html', desc: '每天按计划完成饮食即可获得钻石，钻石数量决定排行榜名次。'}
];
