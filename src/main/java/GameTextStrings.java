/**
 * Static Vietnamese game text strings in one place.
 */
public final class GameTextStrings {

    // ---- Main game menu tabs ----
    public static String[] menuTabLabels = {"Hành trang", "Kỹ năng", "Tiềm năng", "Thông tin", "Trang bị"};

    // ---- Shop and inventory tab labels ----
    public static String[] clothingShopLabels = {"Tiệm Y Phục", "Hành trang"};
    /**
     * Each shop or slot array here pairs a screen-specific title at index 0 with a second tab
     * label at index 1. For most of them index 1 is "Hành trang", the same text as
     * menuTabLabels[0]. The fields are public, static and not final, so any code can reassign them
     * or overwrite an entry, and every reader then sees the new text.
     */
    public static String[] hatLabels = {"Nón", "Hành trang"};
    public static String[] shirtLabels = {"Áo", "Hành trang"};
    public static String[] glovesLabels = {"Găng tay", "Hành trang"};
    public static String[] pantsLabels = {"Quần", "Hành trang"};
    public static String[] shoesLabels = {"Giày", "Hành trang"};
    public static String[] necklaceLabels = {"Dây chuyền", "Hành trang"};
    public static String[] ringLabels = {"Nhẫn", "Hành trang"};
    public static String[] pendantLabels = {"Ngọc bội", "Hành trang"};
    public static String[] charmLabels = {"Bùa", "Hành trang"};
    public static String[] weaponLabels = {"Binh khí", "Hành trang"};
    public static String[] potionLabels = {"Dược phẩm", "Hành trang"};
    /**
     * potionSlotLabels has the same two entries as potionLabels but is a separate array, so
     * changing one does not change the other.
     */
    public static String[] potionSlotLabels = {"Dược phẩm", "Hành trang"};
    public static String[] foodLabels = {"Thức ăn", "Hành trang"};
    /**
     * foodSlotLabels is also a separate array with the same contents as foodLabels; an edit to one
     * must be repeated in the other if both are meant to stay alike.
     */
    public static String[] foodSlotLabels = {"Thức ăn", "Hành trang"};
    public static String[] upgradeLabels = {"Nâng cấp", "Hành trang"};
    public static String[] stoneTrainLabels = {"Luyện đá", "Hành trang"};
    public static String[] chestLabels = {"Rương đồ", "Hành trang"};
    /**
     * Unlike its neighbours, neither entry of shopBookLabels is "Hành trang", so code that assumes
     * index 1 is always the inventory tab does not hold for this pair.
     */
    public static String[] shopBookLabels = {"Cửa hàng", "Quầy sách"};
    public static String[] splitStoneLabels = {"Tách Đá", "Hành trang"};
    public static String[] tradeLabels = {"Giao dịch", "Hành trang"};

    /**
     * Three dash-prefixed hint lines. The third gives a stone range of 2 to 24, and its lower
     * bound matches the minimum stated in needTwoStonesMessage, so a change to the limits should
     * touch both strings.
     */
    public static String[] stoneTrainHintLines = {
        "- Sử dụng Yên, nếu không đủ dùng Xu",
        "- Qua trang Hành Trang để chọn Đá",
        "- Số lượng đá từ 2 đến 24"
    };

    /**
     * The first three of the four entries are dash bullets; the last has no "- " prefix and reads
     * as a status line rather than a hint, so code that walks this array should not assume every
     * entry has the same form.
     */
    public static String[] equipUpgradeHintLines = {
        "- Sử dụng Yên, nếu không đủ dùng Xu",
        "- Nâng cấp cẩn thận cần dùng lượng",
        "- Chỉ chọn Trang Bị và Đá",
        "Trang bị đã được nâng cấp tối đa"
    };

    public static String lockText = "khóa";
    public static String tradeLockLabel = "Khóa G.Dịch";
    public static String stoneLevelUpHint = "- Luyện thành Đá cấp";

    /**
     * needYenLine, needAmountLine and needXuLine each hold a single "#" to be filled through
     * fillPlaceholder. For example, fillPlaceholder(needXuLine, "300") hands "- Cần: # xu" and
     * "300" to the replace call. successChanceLine has no "#", so any value must be appended to
     * it.
     */
    public static String needYenLine     = "- Cần: # yên";
    public static String needAmountLine  = "- Cần: # lượng";
    public static String needXuLine      = "- Cần: # xu";
    public static String successChanceLine = "- Xác xuất thành công";

    public static String addLabel          = "Cộng";
    public static String lockedLabel       = "Đã khóa";
    public static String killLabel         = "Tiêu diệt";
    public static String catchBeastLabel   = "Bắt tà thú";
    public static String unlockedLabel     = "Không khóa";
    public static String expiryLabel       = "Hạn sử dụng";
    /**
     * The four price templates each contain one "#" for the number. They differ only in verb and
     * currency word, so choosing among them selects both the action and the currency.
     */
    public static String sellPriceYenLabel = "Giá bán: # yên";
    public static String buyPriceXuLabel   = "Giá mua: # xu";
    public static String buyPriceYenLabel  = "Giá mua: # yên";
    public static String buyPriceAmountLabel = "Giá mua: # lượng";
    /**
     * amountUnit is lowercase and the same word as amountLabel except for case, so the two are not
     * interchangeable where capitalisation matters.
     */
    public static String amountUnit        = "lượng";
    public static String noneLabel         = "Chưa có";
    /**
     * nextLevelLabel and currentLevelLabel carry "#" at the position of the level number, while
     * maxLevelLabel and maxLevelReachedText have no placeholder.
     */
    public static String nextLevelLabel    = "Cấp kế: cấp #";
    public static String currentLevelLabel = "Cấp hiện tại: cấp #";
    public static String maxLevelLabel     = "Cấp tối đa";
    public static String maxLevelReachedText = "Đã đạt cấp độ tối đa";
    /**
     * levelRequirementLabel has no "#" and ends on a word, so any level number has to be
     * concatenated after it rather than substituted.
     */
    public static String levelRequirementLabel = "Yêu cầu: trình độ cấp";

    // ---- Character / Info ----
    public static String classPrefix = "Lớp: ";
    /**
     * Two entries selected by index, and the order matters for whichever index is passed.
     */
    public static String[] questLineLabels = {"Chính tuyến", "Phụ tuyến"};
    public static String partyLabel      = "Nhóm";
    public static String findPartyLabel  = "Tìm Nhóm";
    public static String warPointsPrefix = "Điểm hiếu chiến của bạn hiện tại là ";
    public static String[] friendEnemyLabels = {"Bạn bè", "Thù Địch"};

    /**
     * Nineteen entries, indices 0 to 18. Any code that indexes this array by position will show a
     * different label for the same index if entries are inserted or reordered.
     */
    public static String[] mainMenuItems = {
        "Cửa hàng", "Bản thân", "Bản đồ", "Nhiệm vụ", "Thoát", "Trang sức",
        "Tính năng", "Dược khóa", "Dược phẩm", "Tạp hóa khóa", "Tạp hóa",
        "Cường hóa", "Luyện hóa", "Luyện hóa khóa", "Thủ khố", "Tách trang bị",
        "Khu vực", "Giao dịch", "Tin nhắn"
    };

    /**
     * Indices 1 to 4 hold identical text and only index 0 differs, so any index from 1 to 4 yields
     * the same label.
     */
    public static String[] skillTypeLabels = {
        "Hỗ trợ bị động", "Chủ động sử dụng", "Chủ động sử dụng",
        "Chủ động sử dụng", "Chủ động sử dụng"
    };

    /**
     * Twenty prefixes, each ending in ": " so a value can be appended. Index 4 is an empty string
     * and must stay as a placeholder for the positions after it to keep their meaning. Index 3 has
     * the same text as classPrefix, and index 19 the same text as reputationLabels[0].
     */
    public static String[] statLabels = {
        "Nhân vật: ", "Hiếu chiến: ", "Trình độ: ", "Lớp: ", "",
        "HP: ", "MP: ", "Tốc độ: ", "Tấn công: ", "Hỏa chống: ",
        "Băng chống: ", "Phong chống: ", "Giảm sát thương: ",
        "Độ chính xác: ", "Khả năng né đòn: ", "Chí mạng: ",
        "Phản đòn cận chiến: ", "Cường khắc: ", "Hạ khắc: ",
        "Điểm hoạt động: "
    };

    /**
     * Sixteen prefixes ending in ": ". Entries 1 to 10 cover ten equipment kinds in an order
     * different from equipmentTypeNames, so the two arrays cannot share an index.
     */
    public static String[] reputationLabels = {
        "Điểm hoạt động: ", "Danh vọng vũ khí: ", "Danh vọng dây chuyền: ",
        "Danh vọng nhẫn: ", "Danh vọng ngọc bội: ", "Danh vọng bùa: ",
        "Danh vọng nón: ", "Danh vọng áo: ", "Danh vọng găng tay: ",
        "Danh vọng quần: ", "Danh vọng giày: ", "Hoàn thành NV mỗi ngày: ",
        "Truy bắt Tà Thú còn: ", "Học sách tiềm năng sơ: ", "Học sách kỹ năng sơ: ",
        "Gia tộc: "
    };

    /**
     * Three name-value prefixes. Their trailing ": " expects the value to be concatenated directly
     * after.
     */
    public static String[] charInfoLabels = {"Tên: ", "Giới tính: ", "Tóc: "};
    /**
     * Index 0 and index 1 follow the same order as genderOptionLabels, so one gender index selects
     * matching text in both arrays.
     */
    public static String[] genderLabels = {"Nữ", "Nam"};
    /**
     * Four names in the same order as the entries of attributeHintsA, where each hint starts with
     * the name at the same index.
     */
    public static String[] attributeNames = {"Sức mạnh", "Thân pháp", "Thể lực", "Chakra"};

    // ---- Combat messages ----
    public static String winMessage      = "Bạn đã thắng #.";
    /**
     * winMessage, loseMessage and battleEndedMessage each hold one "#" for the opponent's text,
     * filled through fillPlaceholder.
     */
    public static String loseMessage     = "Bạn đã thua #.";
    public static String battleEndedMessage = "Cuộc so tài giữa bạn và # đã kết thúc";
    /**
     * Index 0 is empty, so a rank of 0 adds no visible label. Indices 1 to 3 name the higher
     * ranks.
     */
    public static String[] monsterRankLabels = {"", "Tinh Anh", "Thủ Lĩnh", "Tà Thú"};
    /**
     * The leading space lets this suffix be appended straight after a name without extra spacing.
     */
    public static String ambushSuffix    = " bắt đầu cừu sát bạn";

    // ---- Messages ----
    public static String potentialPointsLabel = "Điểm tiềm năng";
    public static String skillPointsLabel     = "Điểm kỹ năng";
    public static String notEnoughMpMessage   = "Không đủ MP để sử dụng";
    public static String onlyUnlockedItemsMessage = "Chỉ được vật phẩm không khóa";
    public static String onlyStoneTrainMessage  = "Chỉ được chọn Đá để luyện cấp";
    /**
     * None of these messages contains "#", so each is shown as it stands without fillPlaceholder.
     */
    public static String onlyUpgradeItemsMessage = "Chỉ được chọn Đá, Trang bị, và Bảo hiểm để nâng cấp";
    public static String cannotUpgradeMessage   = "Trang bị không thể nâng cấp";
    public static String maxUpgradedMessage     = "Trang bị đã nâng cấp tối đa";
    public static String splitOnlyUpgradedMessage = "Chỉ được chọn trang bị đã nâng cấp mới có thể tách được";
    public static String tradeSlotsFullMessage  = "Vật phẩm giao dịch đã đầy";
    public static String stoneCountFullMessage  = "Số lượng đá đã đầy";
    public static String notEnoughPointsMessage = "Bạn không đủ điểm cộng";
    public static String pointsNotEnteredMessage = "Bạn chưa nhập điểm cộng";
    public static String nameNotEnteredMessage  = "Bạn chưa nhập vào tên cần thêm";
    public static String enterPointsPrompt      = "Nhập điểm";
    public static String enterXuPrompt          = "Nhập Xu";
    public static String enterAmountPrompt      = "Nhập số lượng";
    /**
     * These capitalised currency words differ in case from the lowercase units inside the price
     * and cost templates above.
     */
    public static String xuLabel         = "Xu";
    public static String yenLabel        = "Yên";
    public static String amountLabel     = "Lượng";
    public static String putInInventoryLabel = "Cất vào hành trang";
    public static String useItemConfirmMessage  = "Sau khi sử dụng vật phẩm sẽ bị khóa. Bạn có muốn sử dụng không?";
    public static String sellItemConfirmMessage  = "Sau khi bán vật phẩm sẽ không thể phục hồi. Bạn có muốn bán vật phẩm này không?";

    // ---- Equipment slot name words ----
    public static String[][] equipmentKeywords = {
        {"nón"}, {"vũ", "khí"}, {"áo"}, {"vòng", "cổ"}, {"găng", "tay"},
        {"nhẫn"}, {"quần"}, {"bội"}, {"giày"}, {"bùa"},
        {"thú", "nuôi"}, {"mặt", "nạ"}, {"ninja", "yoroi"},
        {"chưa", "mở"}, {"chưa", "mở"}, {"bí", "kíp"}
    };

    // ---- Location ----
    public static String[] schoolLocations = {
        "Chưa vào trường", "Trường: Hirosaki", "Trường: Ookaza", "Trường: Haruna"
    };
    /**
     * Parallel to elementNames. Each entry is "Thuộc tính: " plus the name at the same index, and
     * index 0 is empty in both.
     */
    public static String[] elementLabels = {
        "", "Thuộc tính: Hỏa", "Thuộc tính: Thủy", "Thuộc tính: Phong"
    };

    // ---- Rewards / Trading ----
    public static String receivedLabel     = "Bạn nhận được";
    /**
     * These error strings carry no placeholder and are fixed texts.
     */
    public static String noSalaryEnteredMessage = "Bạn chưa nhập vào số lương";
    public static String cannotSellUpgradedMessage = "Không thể bán trang bị đã nâng cấp";
    public static String notEnoughXuTransferMessage = "Bạn không đủ xu để chuyển.";
    public static String notEnoughXuStoreMessage   = "Bạn không đủ xu để cất";
    public static String notEnoughXuWithdrawMessage = "Bạn không đủ xu để rút";
    public static String notEnoughQuantitySellMessage = "Bạn không đủ số lượng để bán";

    // ---- Equipment upgrade results ----
    public static String[] stoneTrainResultLines = {
        "Thành công, trang bị được lên cấp ", "Thất bại, trang bị trở về cấp ",
        "Trang bị được nâng cấp tối đa", "Trang bị cấp"
    };

    // ---- Time units ----
    public static String monthUnit  = "tháng";
    /**
     * The units run month, week, day, hour, then second before minute. Field order here carries no
     * meaning, since each unit is read by name.
     */
    public static String weekUnit   = "tuần";
    public static String dayUnit    = "ngày";
    public static String hourUnit   = "giờ";
    public static String secondUnit = "giây";
    public static String minuteUnit = "phút";

    // ---- Skill info and stone upgrade messages ----
    public static String influenceLabel       = "Ảnh hưởng";
    /**
     * Plain labels without ": ", so code that appends a value supplies its own separator.
     */
    public static String rangeLabel           = "Phạm vi";
    public static String mpLostLabel          = "MP mất";
    public static String castRangeLabel       = "Khoảng cách thi triển";
    /**
     * The minimum of two stones here matches the lower bound in stoneTrainHintLines.
     */
    public static String needTwoStonesMessage = "Phải có từ 2 viên đá trở lên mới có thể luyện được";
    public static String genderMismatchMessage = "Giới tính không phù hợp";
    public static String levelNotMetMessage    = "Trình độ của bạn chưa đạt yêu cầu";
    public static String stoneMaxLevelMessage  = "Đá đã đạt cấp độ tối đa";
    /**
     * stoneLockConfirmMessage, tooManyStonesWarningMessage and upgradeLockConfirmMessage each end
     * in a yes/no question, so they fit a confirmation prompt rather than a notice.
     */
    public static String stoneLockConfirmMessage = "Đá sau khi luyện cấp sẽ bị khóa. Bạn có muốn tiếp tục không?";
    public static String notEnoughXuTrainMessage  = "Bạn không đủ xu để luyện đá";
    public static String notEnoughAmountUpgradeMessage = "Bạn không đủ lượng để nâng cấp trang bị";
    public static String notEnoughXuYenUpgradeMessage  = "Bạn không đủ xu hoặc yên để nâng cấp trang bị";
    public static String tooManyStonesWarningMessage   = "Nhiều đá quá sẽ bị lãng phí. Bạn có chắc chắn muốn nâng cấp?";
    public static String upgradeLockConfirmMessage     = "Sau khi nâng cấp trang bị sẽ bị khóa. Bạn có muốn tiếp tục không?";
    public static String cannotSplitUnupgradedMessage  = "Không thể tách trang bị chưa nâng cấp";
    public static String inventoryFullMessage          = "Hành trang không đủ chỗ trống";
    public static String confirmSplitMessage           = "Bạn có thật sự muốn tách không?";

    // ---- Party / Friend acknowledgements ----
    public static String tradeInviteMessage     = "mời bạn giao dịch. Bạn có muốn giao dịch không?";
    /**
     * The invite texts start lowercase with no subject, so the inviter's name is expected to be
     * prefixed. clanInviteMessage also holds a "#" inside quotes for the clan name.
     */
    public static String clanInviteMessage      = "mời bạn vào tộc. Bạn có muốn là thành viên của gia tộc '#' không?";
    public static String duelInviteMessage  = "muốn tỷ thí với bạn. Bạn có đồng ý không?";
    public static String friendAddMessage       = "đã thêm bạn vào danh sách. Bạn có muốn kết bạn không?";
    public static String groupInviteMessage     = "mời bạn vào nhóm. Bạn có muốn vào không?";
    public static String groupJoinRequestMessage = "muốn xin vào nhóm. Bạn có đồng ý không?";

    // ---- Status page ----
    public static String[] genderOptionLabels = {"Giới tính: nữ", "Giới tính: nam"};
    /**
     * groupLabel has the same text as partyLabel, though the two are separate fields.
     */
    public static String areaLabel       = "Khu vực";
    public static String populationLabel = "Dân số";
    public static String groupLabel      = "Nhóm";

    // ---- Clan info ----
    public static String[] infoTabLabels = {"Thông tin", "Thành viên", "Thống Kê"};
    /**
     * Eight prefixes ending in ": ", each followed by its value when displayed.
     */
    public static String[] clanInfoLabels = {
        "Gia tộc: ", "Tộc trưởng: ", "Thành viên: ", "Cấp: ", "Kinh nghiệm: ", "Ngân sách: ", "Thành lập: ", "Ghi chú: "
    };

    // ---- Map areas ----
    public static String[][] villageLists = {
        {"Trường Hirosaki"}, {"Trường Haruna"}, {"Trường Ookaza"},
        {"Làng", "Làng Kojin", "Làng Sanzu", "Làng Tone", "Làng chài", "Làng Chakumi", "Làng Echigo", "Làng Oshin"},
        {"Khu vực"}
    };

    // ---- Equipment type names ----
    public static String[] equipmentTypeNames = {
        "Nón", "Vũ khí", "Áo", "Dây chuyền", "Găng tay", "Nhẫn", "Quần", "Ngọc bội", "Giày", "Bùa"
    };

    /**
     * Two entries selected by index.
     */
    public static String[] triggerLabels = {"Kích ẩn", "Kích cấp độ"};
    /**
     * Index 0 is empty, so element 0 shows nothing. Indices 1 to 3 line up with elementLabels.
     */
    public static String[] elementNames = {"", "Hỏa", "Thủy", "Phong"};

    // ---- Ranking headers ----
    public static String[] rankingHeaders = {"Nhân vật", "Level", ""};

    // ---- Error messages ----
    public static String noSkillMessage    = "Vô chiêu thắng hữu chiêu. Hiện tại bạn chưa có chiêu để đánh.";
    /**
     * Fixed messages with no placeholder.
     */
    public static String noWeaponMessage   = "Bạn chưa có vũ khí. Xin vào Menu/Bản Thân/Trang bị để kiểm tra";
    public static String itemLockedMessage = "Vật phẩm đã bị khóa";
    public static String foodNoEffectMessage = "Đã hết hiệu quả thức ăn";
    public static String levelTooLowMessage = "Level của bạn không đủ để sử dụng";
    public static String noMpPotionMessage     = "Đã hết bình MP";
    public static String noHpPotionMessage     = "Đã hết bình HP";
    /**
     * Ten action labels addressed by position. Index 0 matches tradeLabels[0] and index 4 matches
     * inviteToGroupLabel, but they are separate strings.
     */
    public static String[] socialActionLabels = {
        "Giao dịch", "Tỷ thí", "Cừu sát", "Kết bạn", "Mời vào nhóm",
        "Phục hồi", "Xem thông tin", "Chat riêng", "Mời vào tộc", "Xin vào tộc"
    };

    // ---- Map / Quest ----
    public static String inAreaMessage   = "Bạn đang ở khu vực này";
    /**
     * Parts 0 to 2 are fragments whose spaces let them be joined as part0 + first value + part1 +
     * second value + part2. Part 3 is a standalone sentence used without the others.
     */
    public static String[] questHintParts = {
        "Hãy đi tìm ", " ở ", " để nhận nhiệm vụ.",
        "Bạn đã hoàn thành hết nhiệm vụ phiên bản này, vui lòng chờ cho đến khi ra phiên bản tiếp theo."
    };

    // ---- Death options ----
    public static String[] combatActionLabels = {"Kiệt sức", "Đứng nhìn", "Quay về", "Hồi sinh tại chỗ (1 lượng)"};
    /**
     * Plain sentence with no placeholder.
     */
    public static String classJoinMessage = "Sau khi gia nhập vào lớp học, thì có thể nhận nhiệm vụ từ hiệu trưởng";

    // ---- Group ----
    public static String createGroupLabel  = "Tạo nhóm";
    /**
     * Group screen labels and messages, none with a placeholder.
     */
    public static String leaveGroupLabel   = "Rời nhóm";
    public static String groupLeaderLabel  = "Nhóm trưởng";
    public static String lockGroupLabel    = "Khóa nhóm";
    public static String openGroupLabel    = "Mở nhóm";
    public static String requestJoinLabel  = "Xin gia nhập";
    public static String searchAgainLabel  = "Tìm lại";
    public static String noGroupMessage    = "Hiện tại bạn chưa có nhóm";
    public static String noInfoMessage     = "Chưa có thông tin";
    public static String groupNotFoundMessage = "Hiện tại không tìm thấy nhóm";

    // ---- PK Modes ----
    public static String[] pkModeLabels = {"PK Thường", "PK Phe", "PK Bang", "PK Đồ Sát"};
    /**
     * Index 1 and 2 repeat friendEnemyLabels, index 3 matches partyLabel, and index 4 differs from
     * findPartyLabel only in the case of one letter.
     */
    public static String[] pkMenuLabels = {"Trạng thái PK", "Bạn bè", "Thù Địch", "Nhóm", "Tìm nhóm", "Gia tộc"};
    /**
     * Four rank names in a fixed order, addressed by index.
     */
    public static String[] clanRankLabels = {"Tộc trưởng", "Tộc phó", "Trưởng lão", "Ưu tú"};
    /**
     * Three actions, addressed by index.
     */
    public static String[] memberActionLabels = {"Trục xuất", "Nhường", "Kết bạn"};
    /**
     * The leading space lets it follow a member name directly.
     */
    public static String becameLeaderSuffix = " được lên làm nhóm trưởng.";
    public static String kickedMessage     = "Bạn bị đuổi ra khỏi nhóm";
    public static String inviteToGroupLabel = "Mời vào nhóm";
    public static String addButtonLabel    = "Thêm";

    // ---- Various ----
    public static String weaponMismatchMessage = "Vũ khí không thích hợp.";
    /**
     * final fixes only the array reference; its single entry can still be overwritten.
     */
    public static final String[] schoolPointsHint = {"Bạn phải vào trường để tăng điểm"};
    /**
     * Parallel to attributeNames: each entry begins with the attribute at the same index followed
     * by " = " and what it raises.
     */
    public static final String[] attributeHintsA = {
        "Sức mạnh = Tấn công", "Thân pháp = né,chính xác", "Thể lực = HP", "Chakra = MP"
    };
    /**
     * Same layout as attributeHintsA except index 0, which does not start with the attribute name,
     * and index 3, whose effect text differs.
     */
    public static final String[] attributeHintsB = {
        "Không cần tăng sức mạnh", "Thân pháp = né,chính xác", "Thể lực = HP", "Chakra = Tấn công, MP"
    };
    /**
     * The trailing space lets the learned item's name be appended directly.
     */
    public static String learnedPrefix = "Bạn học được ";

    // ---- Helper: replace "#" placeholder with a string ----
    public static String fillPlaceholder(String template, String value) {
        // The work is handed to Hotspot.replace with "#" as the target. Only the templates here
        // that contain "#" (the need, price, level, win, lose, battle-end and clan-invite strings)
        // have anything to fill; calling this on other strings passes a template with no "#".
        return Hotspot.replace(template, "#", value);
    }
}
