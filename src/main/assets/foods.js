// Bundled food list (same ids as the server's food data): id, name, cal (kcal/100 g), measure units.
var FOODS = [
  {"id":"1","name":"米饭","cal":116,"measure":[{"name":"碗","cal":"174"}]},
  {"id":"2","name":"馒头","cal":223,"measure":[{"name":"个","cal":"223"}]},
  {"id":"3","name":"面条","cal":110,"measure":[{"name":"碗","cal":"286"}]},
  {"id":"4","name":"全麦面包","cal":246,"measure":[{"name":"片","cal":"74"}]},
  {"id":"5","name":"燕麦片","cal":367,"measure":[{"name":"勺","cal":"37"}]},
  {"id":"6","name":"鸡蛋","cal":144,"measure":[{"name":"个","cal":"72"}]},
  {"id":"7","name":"牛奶","cal":54,"measure":[{"name":"杯","cal":"135"}]},
  {"id":"8","name":"豆浆","cal":16,"measure":[{"name":"杯","cal":"40"}]},
  {"id":"9","name":"鸡胸肉","cal":133,"measure":[{"name":"块","cal":"133"}]},
  {"id":"10","name":"牛肉","cal":125,"measure":[{"name":"份","cal":"188"}]},
  {"id":"11","name":"三文鱼","cal":139,"measure":[{"name":"份","cal":"209"}]},
  {"id":"12","name":"豆腐","cal":81,"measure":[{"name":"块","cal":"81"}]},
  {"id":"13","name":"西兰花","cal":36,"measure":[{"name":"份","cal":"54"}]},
  {"id":"14","name":"黄瓜","cal":16,"measure":[{"name":"根","cal":"32"}]},
  {"id":"15","name":"西红柿","cal":20,"measure":[{"name":"个","cal":"40"}]},
  {"id":"16","name":"苹果","cal":54,"measure":[{"name":"个","cal":"108"}]},
  {"id":"17","name":"香蕉","cal":93,"measure":[{"name":"根","cal":"112"}]},
  {"id":"18","name":"橙子","cal":48,"measure":[{"name":"个","cal":"96"}]},
  {"id":"19","name":"酸奶","cal":72,"measure":[{"name":"杯","cal":"144"}]},
  {"id":"20","name":"坚果","cal":607,"measure":[{"name":"把","cal":"91"}]}
];
